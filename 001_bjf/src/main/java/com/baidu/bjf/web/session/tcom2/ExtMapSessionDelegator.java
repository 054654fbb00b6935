/*
 * Spring-configured factory that hands out ExtMapSession objects for a session id. The expiration
 * property is given in seconds and stored in milliseconds, because getSessionFromCache compares it
 * with elapsed milliseconds; setting 1800 stores 1800000. afterPropertiesSet rejects a missing
 * cache manager or an expiration below 1.
 */
package com.baidu.bjf.web.session.tcom2;

import com.baidu.bjf.web.session.Session;
import com.baidu.bjf.web.session.SessionDelegator;
import com.baidu.rigel.service.cache.service.MyCacheManager;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class ExtMapSessionDelegator implements SessionDelegator,InitializingBean  {

	private MyCacheManager cacheManager;
	private int expiration;
	protected int getExpiration() {
		return expiration;
	}
	public void setExpiration(int expiration) {
		this.expiration = expiration * 1000;
	}
	protected MyCacheManager getCacheManager() {
		return cacheManager;
	}
	public void setCacheManager(MyCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
	public Session getSession(String id) {
		// A null or empty id fails here with IllegalArgumentException before any cache access.
		Assert.hasLength(id, "Delegate session failed due to session id is blank.");
		Session session = ExtMapSession.getSessionFromCache(id, this.expiration, this.cacheManager);
		return session;
	}
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(cacheManager, "property 'cacheManager' can not be null");
		if(this.expiration<1){
			throw new RuntimeException("expiration must great than 0.");
		}
	}
	@Override
	public String toString() {
		return "ExtMapSession delegator using " + cacheManager;
	}

}
