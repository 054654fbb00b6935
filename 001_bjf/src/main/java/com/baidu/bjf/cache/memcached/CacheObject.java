package com.baidu.bjf.cache.memcached;

import java.io.Serializable;

/**
 * The copy of a value that CacheManagerImpl stores on each server of a domain. The highest
 * version is the newest; the key lets a repair task write the copy back to stale servers.
 */
public class CacheObject implements Serializable {
	private static final long serialVersionUID = 5206731464317592341L;

	private String key;

	private Object value;

	private long version;

	public CacheObject(String key, Object value, long version) {
		this.key = key;
		this.value = value;
		this.version = version;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public long getVersion() {
		return version;
	}
}
