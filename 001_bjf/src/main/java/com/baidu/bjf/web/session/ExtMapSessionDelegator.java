/*
 * Spring bean that hands out ExtMapSession instances, taking its expiry in seconds and passing it
 * on in milliseconds as the idle limit.
 */
package com.baidu.bjf.web.session;

import com.baidu.bjf.cache.CacheManager;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class ExtMapSessionDelegator implements SessionDelegator,
		InitializingBean {

	private CacheManager cacheManager;
	private int expiration;

	protected int getExpiration() {
		return expiration;
	}

	public void setExpiration(int expiration) {
		// Stored in milliseconds: 1800 becomes 1,800,000, which getSessionFromCache turns back
		// into 1800 for the cache.
		this.expiration = expiration * 1000;
	}

	protected CacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public Session getSession(String id) {
		Assert.hasLength(id,
				"Delegate session failed due to session id is blank.");
		Session session = ExtMapSession.getSessionFromCache(id, expiration,
				cacheManager);
		return session;
	}

	/**
	 * Runs after Spring sets the properties; a missing cache manager or a zero or negative expiry
	 * stops the bean from starting.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(cacheManager,
				"property 'cacheManager' can not be null");
		if (expiration < 1) {
			throw new RuntimeException("expiration must great than 0.");
		}
	}

	public String toString() {
		return "ExtMapSession delegator using " + cacheManager;
	}

}
