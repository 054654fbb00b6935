/*
 * Session whose attributes all live in one cache hash under the key "SessionKey-" plus the id, so
 * id "abc" uses "SessionKey-abc". Each put and get pushes that hash's lifetime out by expiration
 * times 1000. removeAttribute removes only its own field and removeAll drops the whole hash;
 * neither extends the lifetime.
 */
package com.baidu.bjf.web.session;

import com.baidu.bjf.cache.ExtCacheManager;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class SimpleSession implements Session {
	private static final Logger LOGGER = Logger.getLogger(SimpleSession.class);
	private ExtCacheManager extCacheManager;
	private String id;
	private String sessionId;
	private int expiration;
	public static final String SESSION_PREKEY = "SessionKey-";

	protected int getExpiration() {
		return expiration;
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

	public SimpleSession(String id) {
		Assert.hasLength(id, "Session id is null.");
		this.id = id;
		sessionId = SESSION_PREKEY + id;
	}

	public void put(String name, Serializable value) {
		getExtCacheManager().hput(sessionId, name, value);
		// Runs after every write, so a put whose extension fails is still stored but only logged.
		extendTime(sessionId, expiration);
	}

	/**
	 * Always extends the whole hash; the name argument is used only in the log message.
	 */
	private void extendTime(String name, int expiration) {
		// With expiration 1800 this passes 1,800,000.
		boolean ok = getExtCacheManager().extendTime(sessionId,
				expiration * 1000);
		if (!ok)
			LOGGER.error("failed to extend time expiration to key:" + name);
	}

	public Object get(String name) {
		Object value = getExtCacheManager().hget(sessionId, name);
		extendTime(sessionId, expiration);
		return value;
	}

	public Object getAttribute(String name) {
		return get(name);
	}

	public void setAttribute(String name, Serializable value) {
		put(name, value);
	}

	public void replaceAttribute(String name, Serializable value) {
		put(name, value);
	}

	public void removeAttribute(String name) {
		getExtCacheManager().hdel(sessionId, name);
	}

	public String getUUID() {
		return id;
	}

	public Cookie getCookie() {
		Cookie cookie = new Cookie(Session.MYSESSIONID, this.getUUID());
		cookie.setMaxAge(0);
		return cookie;
	}

	public void removeAll() {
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
