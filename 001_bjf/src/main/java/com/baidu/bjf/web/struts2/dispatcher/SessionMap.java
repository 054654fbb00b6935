package com.baidu.bjf.web.struts2.dispatcher;

import com.baidu.bjf.web.session.ExtMapSessionFactory;
import com.baidu.bjf.web.session.Session;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Map view over the Session from ExtMapSessionFactory. Keys are stored as key.toString(), so a
 * null key throws NullPointerException. Values must be Serializable, or put throws
 * ClassCastException.
 */
public class SessionMap extends AbstractMap implements Serializable {

    private static final long serialVersionUID = 4678843241638046854L;

    protected Session extMapSession = null;

    /**
     * Constructs this object
     * 
     * @param request
     *            the HTTP servlet request
     */
    public SessionMap(HttpServletRequest request) {
        // The request is ignored. It is accepted so SmartDispatcher can pick this class through
        // its HttpServletRequest constructor.
        this.extMapSession = ExtMapSessionFactory.getMySession();
    }

    /**
     * Invalidates the session
     */
    public void invalidate() {
        extMapSession.removeAll();
    }

    /**
     * Removes all session attributes (calls invalidate)
     */
    public void clear() {
        // Removes every attribute rather than individual keys.
        invalidate();
    }

    /**
     * Returns the set of entries stored in the session
     * 
     * @return a Set of Map.Entry objects
     */
    public Set entrySet() {
        Set result = extMapSession.getAll().entrySet();
        return result;
    }

    /**
     * Gets an object stored in the session
     * 
     * @param key
     *            the name of the object to get
     * @return the object stored in the session under the key, or null if no
     *         object is stored under that key
     */
    public Object get(Object key) {
        return extMapSession.get(key.toString());
    }

    /**
     * Stores an object in the session
     * 
     * @param key
     *            the name of the object to store in the session
     * @param value
     *            the object to store in the session
     * @return the object that was in the session under the key prior to the new
     *         object being put in the session, or null if nothing was in the
     *         session under that key before
     */
    public Object put(Object key, Object value) {
        // The previous value is read before overwriting so it can be returned as Map.put requires.
        Object old = get(key.toString());
        extMapSession.put(key.toString(), (Serializable) value);
        return old;
    }

    /**
     * Removed the object stored in the session under the key (if there is one),
     * and returns that object
     * 
     * @param key
     *            the name of the object to remove
     * @return the object just removed from the session
     */
    public Object remove(Object key) {
        // The value is read before removal so it can be returned.
        Object old = get(key.toString());
        extMapSession.removeAttribute(key.toString());
        return old;
    }

}
