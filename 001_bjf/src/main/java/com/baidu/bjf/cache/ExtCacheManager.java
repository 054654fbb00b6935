package com.baidu.bjf.cache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds hash-style storage, where one key holds named fields. The facade keeps its key index here,
 * one field per stored key with an empty string value.
 */
public abstract interface ExtCacheManager extends CacheManager {
	public abstract void hput(String key, String fieldName, Serializable value);

	public abstract Object hget(String key, String fieldName);

	public abstract boolean hdel(String key, String fieldName);

	public abstract Set<String> hKeys(String key);

	public abstract List<Object> hValues(String key);

	public abstract boolean hExists(String key, String fieldName);

	public abstract long hLen(String key);

	public abstract void hmSet(String key,
			Map<String, Serializable> fieldValues);

	public abstract List<Object> hmGet(String key, String... fieldNames);

	public abstract Map<String, Object> hGetAll(String key);
}
