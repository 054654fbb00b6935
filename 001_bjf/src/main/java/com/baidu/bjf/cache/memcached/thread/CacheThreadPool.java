package com.baidu.bjf.cache.memcached.thread;

import com.baidu.bjf.cache.memcached.CacheProperties;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One pool for the background work of the memcached cache, such as repairs of stale servers. It
 * is sized from the CacheProperties of the first task, and made again after a shutdown. Tasks
 * that find the queue full are dropped, since a later read repeats a repair.
 */
public final class CacheThreadPool {

	private static ThreadPoolExecutor threadPool;

	private CacheThreadPool() {
	}

	public static synchronized void runTask(Runnable task,
			CacheProperties cacheProperties) {
		if (threadPool == null) {
			threadPool = new ThreadPoolExecutor(
					cacheProperties.getThreadpoolCorePoolSize(),
					cacheProperties.getThreadpoolMaximumPoolSize(),
					cacheProperties.getThreadpoolKeepAliveTime(),
					TimeUnit.valueOf(cacheProperties.getThreadpoolTimeUint()),
					new ArrayBlockingQueue<Runnable>(
							cacheProperties.getThreadpoolWorkQueueSize()),
					new ThreadPoolExecutor.DiscardPolicy());
		}
		threadPool.execute(task);
	}

	/**
	 * Lets queued tasks finish and takes no new ones; the next runTask makes a new pool.
	 */
	public static synchronized void shutdownThreadPool() {
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
	}
}
