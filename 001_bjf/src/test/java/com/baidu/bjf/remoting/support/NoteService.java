package com.baidu.bjf.remoting.support;

public interface NoteService {

    /**
     * Writes a note; a null text is refused.
     */
    void add(String text);

    /**
     * @return the authenticated caller
     */
    String whoAmI();
}
