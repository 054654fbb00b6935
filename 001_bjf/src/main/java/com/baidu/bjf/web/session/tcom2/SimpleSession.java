/*
 * Keeps all attributes of one session in a single cache hash whose key is SESSION_PREKEY plus the
 * id, for example SessionKey-abc. Reads and writes go straight to the cache with no local copy.
 * put and get then extend the hash's lifetime, while removal does not. The expiration set by the
 * delegator is multiplied by 1000 before it is passed to the cache's extendTime.
 */
package com.baidu.bjf.web.session.tcom2;

import com.baidu.bjf.web.session.Session;
import com.baidu.rigel.service.cache.service.ExtCacheManager;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class SimpleSession implements Session {
	private static final Logger LOGGER = Logger.getLogger(SimpleSession.class) ;
	private ExtCacheManager extCacheManager;
	private String id;
	private String sessionId;
    private int expiration;
    public static final String SESSION_PREKEY = "SessionKey-";
	
	protected int getExpiration() {
		return  expiration;
	}
	protected void setExpiration(int expiration) {
		this.expiration = expiration;
	}
	protected ExtCacheManager getExtCacheManager() {
		return extCacheManager;
	}
	public void setExtCacheManager(ExtCacheManager extCacheManager) {
		this.extCacheManager = extCacheManager;
	}
	public SimpleSession(String id){
		Assert.hasLength(id, "Session id is null.");
		this.id = id;
		// getUUID and the cookie use the bare id, while every cache call uses the prefixed key.
		this.sessionId = SESSION_PREKEY + id;
	}
	
	@Override
	public void put(String name, Serializable value) {
		getExtCacheManager().hput(sessionId, name, value);
		extendTime(sessionId, expiration);
	}
	private void extendTime(String name, int expiration) {
		// A false result is only logged, and the value written or read is kept; the name argument
		// appears only in that log message.
		boolean ok = getExtCacheManager().extendTime(sessionId, expiration * 1000);
		if(!ok) {
			LOGGER.error("failed to extend time expiration to key:" + name);
		}
	}
	@Override
	public Object get(String name) {
		Object value = getExtCacheManager().hget(sessionId, name);
		extendTime(sessionId, expiration);
		return value;
	}
	@Override
	public Object getAttribute(String name) {
		return get(name);
	}
	@Override
	public void setAttribute(String name, Serializable value) {
		put(name,value);
	}
	@Override
	public void replaceAttribute(String name, Serializable value) {
		put(name,value);
	}
	@Override
	public void removeAttribute(String name) {
		// Removes one field from the hash without extending the session's lifetime.
		getExtCacheManager().hdel(sessionId, name);
	}
	@Override
	public String getUUID() {
		return id;
	}
	@Override
	public Cookie getCookie() {
		Cookie cookie = new Cookie("MYSESSIONID", getUUID());
		cookie.setMaxAge(0);
		return cookie;
	}
	@Override
	public void removeAll() {
		// Deletes the whole hash, which drops every attribute at once.
		getExtCacheManager().remove(sessionId);
	}
	@Deprecated
	public void save() {
	}
	@Override
	public Map getAll() {
		return getExtCacheManager().hGetAll(sessionId);
	}

}
