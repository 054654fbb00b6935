package com.baidu.bjf.cache.loader;

/**
 * CacheLoader interface, {@link CacheLoader#load load(String)} when the key can
 * not get any value, will call this to return the value object.
 * 在缓存没有获取值的情况下，可以通过load重新读取
 * 
 */
public interface CacheLoader {

	/**
	 * Called with a key that missed. The result is stored with add and returned to the caller.
	 */
	Object load(String key);

}
