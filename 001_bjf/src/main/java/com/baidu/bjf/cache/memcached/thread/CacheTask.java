package com.baidu.bjf.cache.memcached.thread;

import com.baidu.bjf.cache.memcached.CacheClient;
import com.baidu.bjf.cache.memcached.CacheDomain;
import com.baidu.bjf.cache.memcached.CacheObject;
import com.baidu.bjf.cache.memcached.CacheObjectLock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * One operation of CacheManagerImpl on the clients of a domain: "add" writes a new version on
 * every client, "replace" rewrites the key where it is present, "remove" deletes it everywhere and
 * "resume" writes a found copy back to stale clients. A client that does not answer within the
 * timeout is dropped from the domain and handed to MemcachedRecoverHeartBeat. add, replace and
 * remove unlock the key's CacheObjectLock when done.
 */
public class CacheTask implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(CacheTask.class);

	/**
	 * Timeout in seconds of an operation run through run().
	 */
	private static final int DEFAULT_TIMEOUT = 1;

	/**
	 * Last version handed out; versions are the write time in milliseconds, kept increasing.
	 */
	private static final AtomicLong LAST_VERSION = new AtomicLong();

	private CacheDomain domain;

	private List<CacheClient> clients;

	private Object key;

	private Object value;

	private CacheObject cacheObject;

	private String operation;

	/**
	 * Seconds, as memcached takes it.
	 */
	private int expiration;

	/**
	 * An operation on every client of the domain.
	 */
	public CacheTask(CacheDomain domain, Object key, Object value,
			String operation, Integer expiration) {
		this.domain = domain;
		this.key = key;
		this.value = value;
		this.operation = operation;
		this.expiration = expiration;
	}

	/**
	 * An operation on the given clients of the domain with a copy that was read from another.
	 */
	public CacheTask(CacheDomain domain, List<CacheClient> clients,
			CacheObject cacheObject, String operation, int expiration) {
		this.domain = domain;
		this.clients = clients;
		this.cacheObject = cacheObject;
		this.key = cacheObject.getKey();
		this.operation = operation;
		this.expiration = expiration;
	}

	/**
	 * Runs the resume work, the one that CacheManagerImpl hands to CacheThreadPool; the other
	 * operations are called directly.
	 */
	public void run() {
		resume(DEFAULT_TIMEOUT);
	}

	/**
	 * Writes the value with a new version to every client; true when at least one took it.
	 */
	public boolean add(int timeout) {
		try {
			cacheObject = new CacheObject(key.toString(), value, nextVersion());
			return execute(domainClients(), timeout) > 0;
		} finally {
			CacheObjectLock.unLock(key);
		}
	}

	/**
	 * Writes the value with a new version to the clients that hold the key; true when one did.
	 * The work is add's: the "replace" operation makes each write a replace.
	 */
	public boolean replace(int timeout) {
		return add(timeout);
	}

	/**
	 * Deletes the key from every client; true when one held it.
	 */
	public boolean remove(int timeout) {
		try {
			return execute(domainClients(), timeout) > 0;
		} finally {
			CacheObjectLock.unLock(key);
		}
	}

	/**
	 * Writes the copy back to the stale clients; true when one took it.
	 */
	public boolean resume(int timeout) {
		return execute(clients, timeout) > 0;
	}

	private static long nextVersion() {
		while (true) {
			long last = LAST_VERSION.get();
			long next = Math.max(System.currentTimeMillis(), last + 1);
			if (LAST_VERSION.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	private List<CacheClient> domainClients() {
		List<CacheClient> list = domain.getCacheClientList();
		return list == null ? new ArrayList<CacheClient>()
				: new ArrayList<CacheClient>(list);
	}

	/**
	 * Runs the operation on each client and counts the true answers. A client whose answer does
	 * not come within timeout seconds is dropped.
	 */
	private int execute(List<CacheClient> cacheClients, int timeout) {
		int done = 0;
		for (CacheClient cacheClient : cacheClients) {
			try {
				if (start(cacheClient).get(timeout, TimeUnit.SECONDS)) {
					done++;
				}
			} catch (Exception e) {
				LOGGER.warn(operation + " of key " + key + " on cache server "
						+ cacheClient.getCachename() + " failed, it is dropped", e);
				domain.removeCacheClient(cacheClient);
				MemcachedRecoverHeartBeat.getInstance().addCacheDomain(domain);
			}
		}
		return done;
	}

	private Future<Boolean> start(CacheClient cacheClient) {
		String cacheKey = key.toString();
		if ("remove".equals(operation)) {
			return cacheClient.asyncDelete(cacheKey);
		}
		if ("replace".equals(operation)) {
			return cacheClient.asyncReplace(cacheKey, expiration, cacheObject);
		}
		return cacheClient.asyncSet(cacheKey, expiration, cacheObject);
	}
}
