package com.baidu.bjf.cache.memcached.thread;

import com.baidu.bjf.cache.CacheManager;
import com.baidu.bjf.cache.CacheManagerFacade;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Applies the read/write flag that CacheManagerFacade.setRWFLAG stores in each facade's backend
 * under "CACHE_FLAG_KEY_" + cache service name, so a flag set on one node reaches every node of
 * the same backend. It does so when called and every HEART_BEAT_RATE milliseconds on a daemon
 * thread.
 */
public final class CacheFlagHeartBeat {

	private static final Logger LOGGER = Logger
			.getLogger(CacheFlagHeartBeat.class);

	private static final String CACHE_FLAG_KEY_PREFIX = "CACHE_FLAG_KEY_";

	private static final long HEART_BEAT_RATE = 10000;

	private static final CacheFlagHeartBeat INSTANCE = new CacheFlagHeartBeat();

	private CacheFlagHeartBeat() {
		Timer timer = new Timer("CacheFlagHeartBeat", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				setCacheFlagFromCache();
			}
		}, HEART_BEAT_RATE, HEART_BEAT_RATE);
	}

	public static CacheFlagHeartBeat getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads each facade's flag key from its backend and sets it on the facade. A facade whose key
	 * is absent keeps its flag.
	 */
	public void setCacheFlagFromCache() {
		try {
			Map<String, CacheManagerFacade> facades = CacheManagerFacade
					.getCacheManagerFacadeMap();
			for (Map.Entry<String, CacheManagerFacade> entry : facades.entrySet()) {
				CacheManager cacheManager = entry.getValue().getCacheManager();
				if (cacheManager == null) {
					continue;
				}
				// A Hessian backend gives a stored Byte back as an Integer.
				Object flag = cacheManager.get(CACHE_FLAG_KEY_PREFIX
						+ entry.getKey());
				if (flag instanceof Number) {
					entry.getValue().setCacheReadWriteFlag(
							((Number) flag).byteValue());
				}
			}
		} catch (Exception e) {
			LOGGER.error("read cache flag from cache failed!", e);
		}
	}
}
