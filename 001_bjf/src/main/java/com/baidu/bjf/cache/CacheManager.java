package com.baidu.bjf.cache;

/**
 * Backend behind the facade. The facade passes keys as the cache name followed by the caller's
 * key, and uses the timed put only for expirations above zero.
 */
public abstract interface CacheManager {

	public abstract String put(Object key, Object value);

	public abstract String put(Object key, Integer expiration, Object value);

	public abstract Object get(Object key);

	public abstract String remove(Object key);

	public abstract String replace(Object key, Object value);

	public abstract String replace(Object key, Integer expiration, Object value);

	public abstract boolean existsKey(String key);

	public abstract boolean extendTime(String key, Integer time);

	public abstract void shutdown();
}
