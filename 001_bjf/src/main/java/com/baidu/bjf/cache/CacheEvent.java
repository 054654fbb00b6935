package com.baidu.bjf.cache;

import java.io.Serializable;

import org.springmodules.cache.CachingModel;
import org.springmodules.cache.FlushingModel;

/**
 * Notified after each successful cache operation. onGetFromCache receives the key with the cache
 * name prefixed; put and remove receive the caller's raw key.
 */
public abstract interface CacheEvent {
	public abstract void onGetFromCache(Serializable key,
			CachingModel model, Object value);

	public abstract void onPutInCache(Serializable key,
			CachingModel model, Object value);

	public abstract void onRemoveFromCache(Serializable key,
			CachingModel model);

	public abstract void onFlushCache(FlushingModel model);
}
