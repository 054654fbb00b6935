/*
 * Holds the per-cache settings the facade reads on each operation: the name that prefixes every
 * entry key, the expiration passed to the store, whether store failures are swallowed, and the
 * wait limit in milliseconds for the timed executor path.
 */
package com.baidu.bjf.cache;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springmodules.cache.CachingModel;
import org.springmodules.util.Objects;

public class CommonCachingModel implements CachingModel {
	private static final long serialVersionUID = 3762529035888112945L;
	private String cacheName;
	private boolean blocking;
	/**
	 * -1 means no expiration, because the facade passes only values above 0 to the store.
	 */
	private int expiration = -1;

	/**
	 * By default, store failures become misses or no-ops instead of exceptions.
	 */
	private boolean failQuietlyEnabled = true;
	/**
	 * 1 ms by default; 0 or less makes the facade run operations on the calling thread.
	 */
	private int operationTimeOut = 1;

	public int getOperationTimeOut() {
		return this.operationTimeOut;
	}

	public void setOperationTimeOut(int operationTimeOut) {
		this.operationTimeOut = operationTimeOut;
	}

	public CommonCachingModel() {
	}

	public CommonCachingModel(String cacheName) {
		setCacheName(cacheName);
	}

	public final void setCacheName(String newCacheName) {
		this.cacheName = newCacheName;
	}

	public final String getCacheName() {
		return this.cacheName;
	}

	public final void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public final int getExpiration() {
		return this.expiration;
	}

	public boolean isFailQuietlyEnabled() {
		return this.failQuietlyEnabled;
	}

	public void setFailQuietlyEnabled(boolean failQuietlyEnabled) {
		this.failQuietlyEnabled = failQuietlyEnabled;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public boolean isBlocking() {
		return this.blocking;
	}

	/**
	 * Equality and hashCode use only cacheName, so models that differ in expiration or timeout
	 * compare equal, for example as map keys.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CommonCachingModel)) {
			return false;
		}

		CommonCachingModel cachingModel = (CommonCachingModel) obj;

		if (!ObjectUtils.nullSafeEquals(this.cacheName, cachingModel.cacheName)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int multiplier = 31;
		int hash = 7;
		// 31 * 7 plus the name's hash, that is, 217 plus the name's hash.
		hash = multiplier * hash + Objects.nullSafeHashCode(this.cacheName);

		return hash;
	}

	public String toString() {
		return Objects.identityToString(this).append("[cacheName=")
				.append(StringUtils.quote(this.cacheName)).append(", blocking=")
				.append(this.blocking).append(", cacheEntryFactory=")
				.append("]").toString();
	}
}
