/*
 * Stand-in for the outside session service's Session (outside code that cannot be had): a session
 * of one caller, whose attributes are kept by the implementation.
 */
package com.baidu.rigel.service.session.bo;

import java.io.Serializable;

import javax.servlet.http.Cookie;

/**
 * Attributes of one caller's session, named by string.
 */
public interface Session {

    void put(String name, Serializable value);

    Object get(String name);

    Object getAttribute(String name);

    void setAttribute(String name, Serializable value);

    void replaceAttribute(String name, Serializable value);

    void removeAttribute(String name);

    /**
     * Removes every attribute of this session.
     */
    void removeAll();

    /**
     * @return the id of this session
     */
    String getUUID();

    /**
     * @return the cookie that carries this session's id
     */
    Cookie getCookie();

    /**
     * Writes pending changes; implementations that write at once do nothing.
     */
    void save();
}
