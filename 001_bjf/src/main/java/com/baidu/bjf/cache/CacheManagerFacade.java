/*
 * Adapts a CacheManager key-value store to the springmodules cache provider contract, so caching
 * interceptors can get, put, remove and flush entries described by CommonCachingModel and
 * CommonFlushingModel. Each entry is stored under its cache name joined to the key. While flushing
 * is enabled, each stored key is also recorded in a per-cache index, so a flush can remove all of
 * them. A byte flag, which can be overridden per thread, gates reads and writes. When a model
 * gives a positive operation timeout, the operation runs on its own single-thread executor and the
 * caller waits at most that many milliseconds.
 */
package com.baidu.bjf.cache;

import com.baidu.bjf.cache.annotation.CacheAnnotationBeanPostProcessor;

import java.beans.PropertyEditor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.propertyeditors.StringArrayPropertyEditor;
import org.springmodules.cache.CacheException;
import org.springmodules.cache.CachingModel;
import org.springmodules.cache.FatalCacheException;
import org.springmodules.cache.FlushingModel;
import org.springmodules.cache.interceptor.caching.AbstractCachingInterceptor;
import org.springmodules.cache.interceptor.caching.MethodMapCachingInterceptor;
import org.springmodules.cache.provider.AbstractCacheProviderFacade;
import org.springmodules.cache.provider.CacheAccessException;
import org.springmodules.cache.provider.CacheModelValidator;
import org.springmodules.cache.provider.CacheProviderFacade;
import org.springmodules.cache.provider.ReflectionCacheModelEditor;

public class CacheManagerFacade extends AbstractCacheProviderFacade {
	private static final String EMPTY_VALUE = "";
	private static final Logger LOGGER = Logger
			.getLogger(CacheManagerFacade.class);
	/**
	 * Appended to a cache name to form the index key; for cache "user" the index lives under
	 * "userCACHE_KEYS_SUFFIX".
	 */
	private static final String CACHE_KEYS_SUFFIX = "CACHE_KEYS_SUFFIX";
	/**
	 * When false, flushes do nothing, puts record no keys, and getStoredKeys and setStoredKeys
	 * become no-ops.
	 */
	private boolean enableFlush = true;

	public boolean isEnableFlush() {
		return this.enableFlush;
	}

	public void setEnableFlush(boolean enableFlush) {
		this.enableFlush = enableFlush;
	}

	/**
	 * Bit masks tested against the read/write flag: 2 enables reads and 1 enables writes. So 3
	 * (the default) enables both, 2 allows reads only (2 & 1 is 0, so puts are skipped), and 0
	 * disables both.
	 */
	public static final byte READ = 2;
	public static final byte WRITE = 1;
	/**
	 * Default flag shared by all threads; volatile so that a change made by one thread is seen by
	 * later lookups on any other.
	 */
	private volatile byte cacheReadWriteFlag = 3;
	private static final ThreadLocal<Byte> LOCAL_THREAD_RW_KEY = new ThreadLocal();
	private CacheManager cacheManager;

	/**
	 * Overrides the flag for the calling thread only, until clearThreadLocalReadWriteKey is
	 * called. Pooled threads keep ThreadLocal values, so callers should clear it after the work it
	 * was set for.
	 */
	public static void setThreadLocalReadWriteKey(byte readWriteMark) {
		LOCAL_THREAD_RW_KEY.set(Byte.valueOf(readWriteMark));
	}

	public static void clearThreadLocalReadWriteKey() {
		LOCAL_THREAD_RW_KEY.remove();
	}

	private CacheModelValidator cacheModelValidator = new CommonModelValidator();
	private CacheEvent cacheEvent;

	public byte getCacheReadWriteFlag() {
		// A thread-local value, when present, wins over the shared field, so one request can
		// bypass the cache without affecting other threads.
		if (LOCAL_THREAD_RW_KEY.get() != null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Cache read and write mark is changed to ["
						+ LOCAL_THREAD_RW_KEY.get() + "] on current thread");
			}
			return LOCAL_THREAD_RW_KEY.get().byteValue();
		}
		return this.cacheReadWriteFlag;
	}

	public void setCacheReadWriteFlag(byte cacheReadWriteFlag) {
		this.cacheReadWriteFlag = cacheReadWriteFlag;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public CacheManager getCacheManager() {
		return this.cacheManager;
	}

	@Override
	protected boolean isSerializableCacheElementRequired() {
		return true;
	}

	@Override
	protected void onFlushCache(final FlushingModel model)
			throws CacheException {
		if (!this.enableFlush) {
			return;
		}
		// The flushing model must be a CommonFlushingModel, which getFlushingModelEditor produces;
		// any other type fails this cast.
		final CommonFlushingModel flushingModel = (CommonFlushingModel) model;
		int opTimeOut = flushingModel.getOperationTimeOut();
		if (opTimeOut > 0) {
			// A new executor per call bounds the caller's wait to opTimeOut ms. A timeout or
			// failure is discarded. Since shutdown does not interrupt, a flush that has already
			// started keeps running in the background.
			ExecutorService es = Executors.newSingleThreadExecutor();
			try {
				Future<Object> future = es.submit(new Callable<Object>() {

					public Object call() throws Exception {
						CacheManagerFacade.this.doFlushCache(flushingModel);
						return null;
					}
				});
				future.get(opTimeOut, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			} catch (Throwable e) {
				try {
					es.shutdown();
				} catch (Exception e2) {
				}
				throw e;
			} finally {
				try {
					es.shutdown();
				} catch (Exception e) {
				}
			}
		} else {
			doFlushCache(flushingModel);
		}
	}

	/**
	 * Synchronized with the index updates, so a put on this facade cannot add a key between
	 * reading the index and clearing it. The listener fires once per cache name. On a failure with
	 * fail-quietly on, the method returns at once, leaving later names in the array unflushed.
	 */
	private synchronized void doFlushCache(CommonFlushingModel flushingModel)
			throws CacheException {
		String[] cacheNames = flushingModel.getCacheNames();
		for (String cacheName : cacheNames) {
			try {
				Set<String> keys = getStoredKeys(cacheName);
				for (String key : keys) {
					this.cacheManager.remove(key);
				}

				// With an ext manager this deletes the index hash, because an empty set re-adds no
				// fields.
				setStoredKeys(cacheName, new HashSet());

				if (this.cacheEvent != null) {
					this.cacheEvent.onFlushCache(flushingModel);
				}
			} catch (Exception e) {
				if (flushingModel.isFailQuietlyEnabled()) {
					return;
				}
				throw new CacheAccessException(e);
			}
		}
	}

	@Override
	protected Object onGetFromCache(final Serializable key,
			final CachingModel model) throws CacheException {
		// Example: a flag of 1 gives 1 & 2 = 0, so every lookup is reported as a miss.
		if ((getCacheReadWriteFlag() & READ) == 0) {
			LOGGER.info("cache read DISABLE. view page http://yourlocalhost/path/cache to OPEN read from cache.");

			return null;
		}

		final CommonCachingModel cachingModel = (CommonCachingModel) model;
		int opTimeOut = cachingModel.getOperationTimeOut();
		// CommonCachingModel defaults operationTimeOut to 1, so unless a model sets 0 or less,
		// every get runs on a new thread and waits at most 1 ms.
		if (opTimeOut > 0) {
			ExecutorService es = Executors.newSingleThreadExecutor();
			try {
				Future<Object> future = es.submit(new Callable<Object>() {

					public Object call() throws Exception {
						return CacheManagerFacade.this.doGetFromCache(key,
								cachingModel);
					}

				});
				return future.get(opTimeOut, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			} finally {
				try {
					es.shutdown();
				} catch (Exception e) {
				}
			}
			return null;
		}
		return doGetFromCache(key, cachingModel);
	}

	private Object doGetFromCache(Serializable key,
			CommonCachingModel cachingModel) throws CacheException {
		String cacheName = getCacheName(cachingModel);

		// The entry key is the cache name followed directly by key.toString(); for example, cache
		// "user" and key 42 give "user42". Put and remove build it the same way, so all three
		// address the same entry.
		String realKeyName = cacheName + key.toString();
		try {
			Object value = this.cacheManager.get(realKeyName);
			// The listener is notified even when the value is null (a miss).
			if (this.cacheEvent != null) {
				this.cacheEvent.onGetFromCache(realKeyName, cachingModel, value);
			}
			return value;
		} catch (Exception e) {
			// With fail-quietly on, a store failure looks like a miss to the interceptor.
			if (cachingModel.isFailQuietlyEnabled()) {
				return null;
			}
			throw new CacheAccessException(e);
		}
	}

	@Override
	protected void onPutInCache(final Serializable key,
			final CachingModel model, final Object obj) throws CacheException {
		// Example: a flag of 2 gives 2 & 1 = 0, so the value is computed but not stored.
		if ((getCacheReadWriteFlag() & WRITE) == 0) {
			LOGGER.info("cache write DISABLE. view page http://yourlocalhost/path/cache to OPEN write to cache.");

			return;
		}

		final CommonCachingModel cachingModel = (CommonCachingModel) model;
		int opTimeOut = cachingModel.getOperationTimeOut();
		// As in the get path, the result is discarded on timeout, and the put may still complete
		// after the caller has moved on.
		if (opTimeOut > 0) {
			ExecutorService es = Executors.newSingleThreadExecutor();
			try {
				Future<Object> future = es.submit(new Callable<Object>() {

					public Object call() throws Exception {
						CacheManagerFacade.this.doPutInCache(key, cachingModel,
								obj);
						return null;
					}

				});
				future.get(opTimeOut, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			} catch (Throwable e) {
				try {
					es.shutdown();
				} catch (Exception e2) {
				}
				throw e;
			} finally {
				try {
					es.shutdown();
				} catch (Exception e) {
				}
			}
		} else {
			doPutInCache(key, cachingModel, obj);
		}
	}

	private void doPutInCache(Serializable key,
			CommonCachingModel cachingModel, Object obj) throws CacheException {
		String cacheName = getCacheName(cachingModel);
		String realKeyName = cacheName + key.toString();
		int expiration = cachingModel.getExpiration();
		try {
			// An expiration of zero or below, including the model default of -1, stores without an
			// expiration argument; a positive value is passed through as is.
			if (expiration <= 0)
				this.cacheManager.put(realKeyName, obj);
			else {
				this.cacheManager.put(realKeyName, Integer.valueOf(expiration),
						obj);
			}

			if (this.cacheEvent != null) {
				this.cacheEvent.onPutInCache(key, cachingModel, obj);
			}

			// The key is indexed only after the store write has succeeded. An exception here is
			// handled like a failed put.
			addKeyToStoredKeys(realKeyName, cacheName);
		} catch (Exception exception) {
			if (cachingModel.isFailQuietlyEnabled()) {
				return;
			}
			throw new CacheAccessException(exception);
		}
	}

	/**
	 * Ext managers keep the index as a hash whose field names are the entry keys, so one hput adds
	 * a key. Other managers hold a whole Set under the index key and need a read-modify-write,
	 * which this lock keeps from losing concurrent additions.
	 */
	private synchronized void addKeyToStoredKeys(String realKeyName, String cacheName)
			throws Exception {
		if (!this.enableFlush) {
			return;
		}
		if (isExtManager(this.cacheManager)) {
			ExtCacheManager extCacheManager = getAsExtCacheManager(this.cacheManager);

			String key = getCacheKeysName(cacheName);
			extCacheManager.hput(key, realKeyName, "");
		} else {
			Set<String> keys = getStoredKeys(cacheName);
			keys.add(realKeyName);
			setStoredKeys(cacheName, keys);
		}
	}

	@Override
	protected void onRemoveFromCache(final Serializable key,
			final CachingModel model) throws CacheException {
		final CommonCachingModel cachingModel = (CommonCachingModel) model;
		int opTimeOut = cachingModel.getOperationTimeOut();
		if (opTimeOut > 0) {
			ExecutorService es = Executors.newSingleThreadExecutor();
			try {
				Future<Object> future = es.submit(new Callable<Object>() {

					public Object call() throws Exception {
						CacheManagerFacade.this.doRemoveFromCache(key,
								cachingModel);

						return null;
					}

				});
				future.get(opTimeOut, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				// On timeout or failure the method returns quietly; the finally block still shuts
				// the executor down.
				return;
			} catch (Throwable exe) {
				try {
					es.shutdown();
				} catch (Exception e) {
				}
				throw exe;
			} finally {
				try {
					es.shutdown();
				} catch (Exception e) {
				}
			}
		} else {
			doRemoveFromCache(key, cachingModel);
		}
	}

	private void doRemoveFromCache(Serializable key,
			CommonCachingModel cachingModel) throws CacheException {
		String cacheName = getCacheName(cachingModel);

		String realKeyName = cacheName + key.toString();
		try {
			// The store entry is removed first, then the listener is told, then the index is
			// pruned. A failure part way leaves the later steps undone.
			this.cacheManager.remove(realKeyName);

			if (this.cacheEvent != null) {
				this.cacheEvent.onRemoveFromCache(key, cachingModel);
			}
			removeKeyFromStoredKeys(realKeyName, cacheName);
		} catch (Exception exception) {
			if (cachingModel.isFailQuietlyEnabled()) {
				return;
			}
			throw new CacheAccessException(exception);
		}
	}

	/**
	 * Not gated by enableFlush: with an ext manager the hdel runs regardless, while the other path
	 * reads an empty set and writes nothing when flushing is off.
	 */
	private synchronized void removeKeyFromStoredKeys(String realKeyName, String cacheName)
			throws Exception {
		if (isExtManager(this.cacheManager)) {
			ExtCacheManager extCacheManager = getAsExtCacheManager(this.cacheManager);

			String key = getCacheKeysName(cacheName);
			extCacheManager.hdel(key, realKeyName);
		} else {
			Set<String> keys = getStoredKeys(cacheName);
			keys.remove(realKeyName);
			setStoredKeys(cacheName, keys);
		}
	}

	@Override
	protected void validateCacheManager() throws FatalCacheException {
		// Rejects a facade that has no CacheManager set.
		assertCacheManagerIsNotNull(this.cacheManager);
	}

	@Override
	public PropertyEditor getCachingModelEditor() {
		// Lets configuration text build CommonCachingModel instances, which the casts in the get,
		// put and remove paths depend on.
		ReflectionCacheModelEditor editor = new ReflectionCacheModelEditor();
		editor.setCacheModelClass(CommonCachingModel.class);

		return editor;
	}

	@Override
	public PropertyEditor getFlushingModelEditor() {
		Map propertyEditors = new HashMap();
		// Spring's StringArrayPropertyEditor splits a comma-separated cacheNames value into the
		// array that doFlushCache iterates.
		propertyEditors.put("cacheNames", new StringArrayPropertyEditor());

		ReflectionCacheModelEditor editor = new ReflectionCacheModelEditor();
		editor.setCacheModelClass(CommonFlushingModel.class);
		editor.setCacheModelPropertyEditors(propertyEditors);

		return editor;
	}

	@Override
	public CacheModelValidator modelValidator() {
		return this.cacheModelValidator;
	}

	private String getCacheName(CachingModel model) {
		CommonCachingModel cachingModel = (CommonCachingModel) model;
		return cachingModel.getCacheName();
	}

	private String getCacheKeysName(String cacheName) {
		return cacheName + CACHE_KEYS_SUFFIX;
	}

	/**
	 * Ext path: returns the field names of the index hash, or a new empty set if the key is absent
	 * or hGetAll gives null. Other path: returns the Set stored under the index key, creating and
	 * storing an empty one on first use. Callers that change it must write it back with
	 * setStoredKeys.
	 */
	public Set<String> getStoredKeys(String cacheName) throws Exception {
		if (!this.enableFlush) {
			return new HashSet();
		}
		if (isExtManager(this.cacheManager)) {
			ExtCacheManager extCacheManager = getAsExtCacheManager(this.cacheManager);

			String key = getCacheKeysName(cacheName);
			if (extCacheManager.existsKey(key)) {
				Map<String, Object> hGetAll = extCacheManager.hGetAll(key);
				if (hGetAll != null) {
					return hGetAll.keySet();
				}
			}
			return new HashSet();
		}

		String key = getCacheKeysName(cacheName);
		// The index value must be a Set, since only setStoredKeys writes this key.
		Set<String> value = (Set) this.cacheManager.get(key);
		if (value == null) {
			value = new HashSet();
			setStoredKeys(cacheName, value);
		}
		return value;
	}

	protected boolean isExtManager(CacheManager cacheManager) {
		return cacheManager instanceof ExtCacheManager;
	}

	protected ExtCacheManager getAsExtCacheManager(CacheManager cacheManager) {
		if (!isExtManager(cacheManager)) {
			throw new IllegalArgumentException(
					"Cannot convert cacheManager to ExtCacheManager");
		}
		return (ExtCacheManager) cacheManager;
	}

	/**
	 * Replaces the whole index. The ext path deletes the hash and re-adds each key as a field with
	 * an empty value. The other path stores the set as one value with no expiration argument.
	 */
	public void setStoredKeys(String cacheName, Set<String> keys)
			throws Exception {
		if (!this.enableFlush) {
			return;
		}
		if (isExtManager(this.cacheManager)) {
			ExtCacheManager extCacheManager = getAsExtCacheManager(this.cacheManager);

			String key = getCacheKeysName(cacheName);
			extCacheManager.remove(key);
			for (String string : keys)
				extCacheManager.hput(key, string, "");
		} else {
			String key = getCacheKeysName(cacheName);
			this.cacheManager.put(key, keys);
		}
	}

	@Deprecated
	public static byte getRWFLAG() {
		try {
			Map<String, CacheManagerFacade> cacheManagerFacadeMap = getCacheManagerFacadeMap();

			for (String key : cacheManagerFacadeMap.keySet()) {
				CacheManagerFacade cacheManagerFacade = cacheManagerFacadeMap
						.get(key);
				if (cacheManagerFacade != null) {
					return cacheManagerFacade.getCacheReadWriteFlag();
				}
			}
			return 3;
		} catch (Exception e) {
			LOGGER.error("get cacheManagerMap from cacheInterceptors failed!",
					e);

			return 3; }
	}

	/**
	 * Writes the flag into each facade's own store under "CACHE_FLAG_KEY_" plus the service name,
	 * with expiration 0. It leaves each facade's cacheReadWriteFlag unchanged.
	 */
	public static void setRWFLAG(byte flag) {
		LOGGER.info("cache rwflag is set to: " + flag);
		try {
			Map<String, CacheManagerFacade> cacheManagerFacadeMap = getCacheManagerFacadeMap();

			for (String key : cacheManagerFacadeMap.keySet()) {
				CacheManagerFacade cacheManagerFacade = cacheManagerFacadeMap
						.get(key);

				CacheManager cacheManager = cacheManagerFacade
						.getCacheManager();
				// A facade without a manager is logged and skipped, so the remaining facades still
				// get the flag.
				if (cacheManager == null) {
					LOGGER.warn("cacheService Name:" + key
							+ ",CacheManager is null!");
				} else {
					cacheManager.put("CACHE_FLAG_KEY_" + key,
							Integer.valueOf(0), Byte.valueOf(flag));
				}
			}
		} catch (Exception e) {
			LOGGER.error("get cacheManagerMap from cacheInterceptors failed!",
					e);
		}
	}

	public void setCacheEvent(CacheEvent cacheEvent) {
		this.cacheEvent = cacheEvent;
	}

	/**
	 * Builds a map, keyed by service name, of the facades behind the interceptors registered with
	 * CacheAnnotationBeanPostProcessor. Returns an empty map when none are registered.
	 */
	public static Map<String, CacheManagerFacade> getCacheManagerFacadeMap()
			throws Exception {
		Map<String, CacheManagerFacade> cacheMap = new HashMap();
		Map<String, MethodMapCachingInterceptor> cacheInterceptors = getCacheInterceptorFromContainer();
		if (cacheInterceptors == null) {
			LOGGER.info("Cacheinterceptors is null!");
			return cacheMap;
		}

		for (String cacheServiceName : cacheInterceptors.keySet()) {
			MethodMapCachingInterceptor cacheInterceptor = cacheInterceptors
					.get(cacheServiceName);
			handleMethodMapCachingInterceptor(cacheMap, cacheServiceName,
					cacheInterceptor);
		}

		return cacheMap;
	}

	private static Map<String, MethodMapCachingInterceptor> getCacheInterceptorFromContainer() {
		return CacheAnnotationBeanPostProcessor.getCacheinterceptors();
	}

	private static void handleMethodMapCachingInterceptor(
			Map<String, CacheManagerFacade> cacheMap, String cacheServiceName,
			MethodMapCachingInterceptor cacheInterceptor) throws Exception {
		Class<AbstractCachingInterceptor> interceptorClass = AbstractCachingInterceptor.class;
		// The interceptor's provider is read by reflection from the private field "cache" of
		// AbstractCachingInterceptor. If that field is absent, NoSuchFieldException reaches the
		// static flag methods, which log it.
		Field cacheField = interceptorClass.getDeclaredField("cache");
		cacheField.setAccessible(true);

		CacheProviderFacade cache = (CacheProviderFacade) cacheField
				.get(cacheInterceptor);
		// Interceptors backed by any other provider type are left out of the map.
		if ((cache instanceof CacheManagerFacade)) {
			CacheManagerFacade cacheManagerFacade = (CacheManagerFacade) cache;
			if (cacheManagerFacade != null)
				cacheMap.put(cacheServiceName, cacheManagerFacade);
		}
	}
}
