/*
 * Mutable copy of a @FlushCache annotation's attributes, filled by wrapFlushCacheAnnotation; its
 * getters share the annotation's attribute names, so dealInterceptors and getCacheName read it the
 * same way.
 */
package com.baidu.bjf.cache.annotation;

public class FlushCacheInfo {
	
	private String cacheNames;

	private String cacheServiceBeanName;

	/**
	 * Starts false; the copy step replaces it with the annotation value, which is true by default.
	 */
	private boolean failQuietlyEnabled;

	private String opTimeOut;

	public void setCacheNames(String cacheNames) {
		this.cacheNames = cacheNames;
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

	public String cacheNames() {
		return cacheNames;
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
