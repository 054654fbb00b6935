/*
 * Adds hash operations to CacheManager, where one key holds a map of named fields to values.
 * CacheManagerFacade keeps each cache's key index as such a map using hput, hdel and hGetAll.
 */
package com.baidu.bjf.cache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ExtCacheManager extends CacheManager {
	public void hput(String key, String fieldName, Serializable value);

	public Object hget(String key, String fieldName);

	public boolean hdel(String key, String fieldName);

	public Set<String> hKeys(String key);

	public List<Object> hValues(String key);

	public boolean hExists(String key, String fieldName);

	public long hLen(String key);

	public void hmSet(String key,
			Map<String, Serializable> fieldValues);

	public List<Object> hmGet(String key, String... fieldNames);

	public Map<String, Object> hGetAll(String key);
}
