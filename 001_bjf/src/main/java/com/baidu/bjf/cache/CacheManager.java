/*
 * Key-value store contract through which the cache facade writes entries and key indexes, with
 * optional per-entry expiration, existence checks and expiration extension.
 */
package com.baidu.bjf.cache;

public interface CacheManager {

	public String put(Object key, Object value);

	public String put(Object key, Integer expiration, Object value);

	public Object get(Object key);

	public String remove(Object key);

	public String replace(Object key, Object value);

	public String replace(Object key, Integer expiration, Object value);

	public boolean existsKey(String key);

	public boolean extendTime(String key, Integer time);

	public void shutdown();
}
