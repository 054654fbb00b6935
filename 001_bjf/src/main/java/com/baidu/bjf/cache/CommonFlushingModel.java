package com.baidu.bjf.cache;

import org.springmodules.cache.provider.AbstractFlushingModel;

/**
 * Flushing settings for one or more cache names, read by CacheManagerFacade. The defaults are
 * those of CommonCachingModel.
 */
public class CommonFlushingModel extends AbstractFlushingModel {
	private static final long serialVersionUID = -6293426313452766617L;

	private String[] cacheNames;

	/**
	 * Default true: a failing flush ends quietly instead of throwing.
	 */
	private boolean failQuietlyEnabled = true;

	/**
	 * Milliseconds. A value of zero or below runs the flush on the caller's thread.
	 */
	private int operationTimeOut = 1;

	public String[] getCacheNames() {
		return this.cacheNames;
	}

	public void setCacheNames(String[] cacheNames) {
		this.cacheNames = cacheNames;
	}

	public boolean isFailQuietlyEnabled() {
		return this.failQuietlyEnabled;
	}

	public void setFailQuietlyEnabled(boolean failQuietlyEnabled) {
		this.failQuietlyEnabled = failQuietlyEnabled;
	}

	public int getOperationTimeOut() {
		return this.operationTimeOut;
	}

	public void setOperationTimeOut(int operationTimeOut) {
		this.operationTimeOut = operationTimeOut;
	}
}
