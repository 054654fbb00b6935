/*
 * Plain holder for a @Cached annotation's attributes, filled by the post-processor's
 * wrapCacheAnnotation; its getters reuse the annotation's attribute names, so the same calls read
 * both.
 */
package com.baidu.bjf.cache.annotation;

public class CachedInfo {

	private String cacheName;

	private String expiration;

	private String cacheServiceBeanName;

	/**
	 * Defaults to false here, unlike the annotation's default of true, but wrapCacheAnnotation
	 * always sets it from the annotation.
	 */
	private boolean failQuietlyEnabled;

	private String opTimeOut;

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public void setCacheServiceBeanName(String cacheServiceBeanName) {
		this.cacheServiceBeanName = cacheServiceBeanName;
	}

	public void setFailQuietlyEnabled(boolean failQuietlyEnabled) {
		this.failQuietlyEnabled = failQuietlyEnabled;
	}

	public void setOpTimeOut(String opTimeOut) {
		this.opTimeOut = opTimeOut;
	}


	public String cacheName() {
		return cacheName;
	}

	public String expiration() {
		return expiration;
	}

	public String cacheServiceBeanName() {
		return cacheServiceBeanName;
	}

	public boolean failQuietlyEnabled() {
		return failQuietlyEnabled;
	}

	public String opTimeOut() {
		return opTimeOut;
	}
	
}
