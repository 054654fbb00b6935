/*
 * Keeps one shared map of keys, compared by key.toString(), that writers mark and readers test;
 * all three methods synchronize on the class, so marking, unmarking and testing never interleave.
 */
package com.baidu.bjf.cache.memcached;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于对象的锁
 * 
 */
public class CacheObjectLock {
	private static Map<String,Object> ObjectLockMap=new HashMap<String,Object>();
	
	/**
	 * 增加数据到锁列表中
	 * @param key
	 * @param obj
	 */
	public synchronized static void lock(Object key,Object obj){
		ObjectLockMap.put(key.toString(), obj);
	}
	
	public synchronized static void unLock(Object key){
		ObjectLockMap.remove(key.toString());
	}
	
	public synchronized static boolean isLock(Object key){
		if(ObjectLockMap.containsKey(key.toString())){
			return true;
		}else{
			return false;
		}
	}
	
}
