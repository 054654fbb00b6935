package com.baidu.bjf.cache.memcached.thread;

import com.baidu.bjf.cache.memcached.CacheClient;
import com.baidu.bjf.cache.memcached.CacheDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Probes the failed clients of the domains handed to it, every heartBeatRate milliseconds, and
 * gives each client that answers again back to its domain. Its thread starts with the first
 * domain and ends with shutdown.
 */
public final class MemcachedRecoverHeartBeat implements Runnable {

	private static final Logger LOGGER = Logger
			.getLogger(MemcachedRecoverHeartBeat.class);

	private static final MemcachedRecoverHeartBeat INSTANCE = new MemcachedRecoverHeartBeat();

	/**
	 * Key read by the probe; a miss is an answer too.
	 */
	private static final String PROBE_KEY = "MemcachedRecoverHeartBeat";

	private final Set<CacheDomain> domains = new CopyOnWriteArraySet<CacheDomain>();

	private volatile long heartBeatRate = 1000;

	/**
	 * Seconds a probe waits for the answer.
	 */
	private volatile int timeout = 1;

	private Thread thread;

	private MemcachedRecoverHeartBeat() {
	}

	public static MemcachedRecoverHeartBeat getInstance() {
		return INSTANCE;
	}

	public void setHeartBeatRate(long heartBeatRate) {
		this.heartBeatRate = heartBeatRate;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Watches the failed clients of the domain, starting the thread when it is not running.
	 */
	public synchronized void addCacheDomain(CacheDomain domain) {
		domains.add(domain);
		if (thread == null) {
			thread = new Thread(this, "MemcachedRecoverHeartBeat");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Stops the thread and forgets the domains.
	 */
	public synchronized void shutdown() {
		domains.clear();
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private synchronized boolean isRunning() {
		return thread == Thread.currentThread();
	}

	public void run() {
		while (isRunning()) {
			try {
				Thread.sleep(heartBeatRate);
			} catch (InterruptedException e) {
				return;
			}
			for (CacheDomain domain : domains) {
				List<CacheClient> failedClients = new ArrayList<CacheClient>(
						domain.getFailedClientMap().values());
				for (CacheClient cacheClient : failedClients) {
					if (isRunning() && answers(cacheClient)) {
						LOGGER.info("cache server " + cacheClient.getCachename()
								+ " answers again, it is recovered");
						domain.recoverCacheClient(cacheClient);
					}
				}
			}
		}
	}

	/**
	 * True when every server of the client is connected and a read comes back in time. No read
	 * is queued while a server is still disconnected.
	 */
	private boolean answers(CacheClient cacheClient) {
		if (!cacheClient.getMemcachedClient().getUnavailableServers().isEmpty()) {
			return false;
		}
		try {
			cacheClient.asyncGet(PROBE_KEY).get(timeout, TimeUnit.SECONDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
