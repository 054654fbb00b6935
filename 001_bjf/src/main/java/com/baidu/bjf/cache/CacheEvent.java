/*
 * Listener that the cache facade calls after each cache lookup, store and removal, and once per
 * cache name during a flush.
 */
package com.baidu.bjf.cache;

import java.io.Serializable;

import org.springmodules.cache.CachingModel;
import org.springmodules.cache.FlushingModel;

public interface CacheEvent {
	public void onGetFromCache(Serializable key,
			CachingModel model, Object value);

	public void onPutInCache(Serializable key,
			CachingModel model, Object value);

	public void onRemoveFromCache(Serializable key,
			CachingModel model);

	public void onFlushCache(FlushingModel model);
}
