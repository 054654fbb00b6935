/*
 * Builds a fresh SimpleSession on every call, with no caching or thread reuse, and passes the
 * configured cache manager and expiration to it unchanged. SimpleSession multiplies that
 * expiration by 1000 when it extends the hash's lifetime, and its constructor rejects an empty id.
 */
package com.baidu.bjf.web.session.tcom2;

import com.baidu.bjf.web.session.Session;
import com.baidu.bjf.web.session.SessionDelegator;
import com.baidu.rigel.service.cache.service.ExtCacheManager;

public class SimpleSessionDelegator implements SessionDelegator {
	private ExtCacheManager extCacheManager;
	private int expiration;
	
	public void setExtCacheManager(ExtCacheManager extCacheManager) {
		this.extCacheManager = extCacheManager;
	}

	@Override
	public Session getSession(String id) {
		SimpleSession session = new SimpleSession(id);
		session.setExtCacheManager(extCacheManager);
		session.setExpiration(this.expiration);
		return session;
	}
	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	@Override
	public String toString() {
		return "SimpleSession delegator using " + extCacheManager;
	}
}
