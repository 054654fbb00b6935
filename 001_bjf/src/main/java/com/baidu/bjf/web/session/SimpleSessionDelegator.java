package com.baidu.bjf.web.session;

import com.baidu.bjf.cache.ExtCacheManager;

/**
 * Creates a new SimpleSession on each call, with nothing kept between calls, and passes the expiry
 * through unscaled because SimpleSession multiplies it by 1000 itself.
 */
public class SimpleSessionDelegator implements SessionDelegator {

	private ExtCacheManager extCacheManager;
	private int expiration;

	public void setExtCacheManager(ExtCacheManager extCacheManager) {
		this.extCacheManager = extCacheManager;
	}

	public Session getSession(String id) {
		SimpleSession session = new SimpleSession(id);
		session.setExtCacheManager(extCacheManager);
		session.setExpiration(expiration);
		return session;
	}

	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public String toString() {
		return "SimpleSession delegator using " + extCacheManager;
	}
}
