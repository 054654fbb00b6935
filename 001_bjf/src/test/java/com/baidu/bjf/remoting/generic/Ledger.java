package com.baidu.bjf.remoting.generic;

public interface Ledger {

    /**
     * Writes the entry, then throws if asked to; else answers how often the entry is written.
     */
    int record(String entry, boolean fail);
}
