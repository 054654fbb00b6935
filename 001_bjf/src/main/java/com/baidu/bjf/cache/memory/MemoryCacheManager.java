package com.baidu.bjf.cache.memory;

import com.baidu.bjf.cache.ExtCacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory cache of at most maxEntries keys; when full, the least recently used key goes first.
 * Expirations are in seconds, and zero, below zero or null means no expiration. A hash (see
 * ExtCacheManager) is one key whose value is a map of fields.
 */
public class MemoryCacheManager implements ExtCacheManager {

	/**
	 * Returned by the writing methods, in the place of a memcached domain name.
	 */
	private static final String DOMAIN_NAME = "memory";

	private final Map<String, CacheEntry> entries;

	public MemoryCacheManager(final int maxEntries) {
		entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
				return size() > maxEntries;
			}
		};
	}

	/**
	 * A stored value and the time in milliseconds it expires at, 0 for never.
	 */
	private static class CacheEntry {
		private Object value;
		private long expireAt;

		CacheEntry(Object value, Integer expiration) {
			this.value = value;
			setExpiration(expiration);
		}

		void setExpiration(Integer expiration) {
			expireAt = expiration == null || expiration <= 0 ? 0
					: System.currentTimeMillis() + expiration * 1000L;
		}

		boolean isExpired() {
			return expireAt != 0 && expireAt <= System.currentTimeMillis();
		}
	}

	/**
	 * Returns the entry of a key, dropping it when it has expired.
	 */
	private CacheEntry getEntry(Object key) {
		CacheEntry entry = entries.get(key.toString());
		if (entry != null && entry.isExpired()) {
			entries.remove(key.toString());
			return null;
		}
		return entry;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getHash(String key, boolean create) {
		CacheEntry entry = getEntry(key);
		if (entry == null) {
			if (!create) {
				return null;
			}
			entry = new CacheEntry(new HashMap<String, Object>(), null);
			entries.put(key, entry);
		}
		return (Map<String, Object>) entry.value;
	}

	public synchronized String put(Object key, Object value) {
		return put(key, null, value);
	}

	public synchronized String put(Object key, Integer expiration, Object value) {
		entries.put(key.toString(), new CacheEntry(value, expiration));
		return DOMAIN_NAME;
	}

	public synchronized Object get(Object key) {
		CacheEntry entry = getEntry(key);
		return entry == null ? null : entry.value;
	}

	public synchronized String remove(Object key) {
		entries.remove(key.toString());
		return DOMAIN_NAME;
	}

	public synchronized String replace(Object key, Object value) {
		return replace(key, null, value);
	}

	/**
	 * Writes only a key that is present; returns null otherwise.
	 */
	public synchronized String replace(Object key, Integer expiration,
			Object value) {
		if (getEntry(key) == null) {
			return null;
		}
		return put(key, expiration, value);
	}

	public synchronized boolean existsKey(String key) {
		return getEntry(key) != null;
	}

	/**
	 * Makes a present key expire the given number of seconds from now.
	 */
	public synchronized boolean extendTime(String key, Integer time) {
		CacheEntry entry = getEntry(key);
		if (entry == null) {
			return false;
		}
		entry.setExpiration(time);
		return true;
	}

	public synchronized void shutdown() {
		entries.clear();
	}

	public synchronized void hput(String key, String fieldName,
			Serializable value) {
		getHash(key, true).put(fieldName, value);
	}

	public synchronized Object hget(String key, String fieldName) {
		Map<String, Object> hash = getHash(key, false);
		return hash == null ? null : hash.get(fieldName);
	}

	public synchronized boolean hdel(String key, String fieldName) {
		Map<String, Object> hash = getHash(key, false);
		if (hash == null || !hash.containsKey(fieldName)) {
			return false;
		}
		hash.remove(fieldName);
		return true;
	}

	public synchronized Set<String> hKeys(String key) {
		Map<String, Object> hash = getHash(key, false);
		return hash == null ? new HashSet<String>() : new HashSet<String>(
				hash.keySet());
	}

	public synchronized List<Object> hValues(String key) {
		Map<String, Object> hash = getHash(key, false);
		return hash == null ? new ArrayList<Object>() : new ArrayList<Object>(
				hash.values());
	}

	public synchronized boolean hExists(String key, String fieldName) {
		Map<String, Object> hash = getHash(key, false);
		return hash != null && hash.containsKey(fieldName);
	}

	public synchronized long hLen(String key) {
		Map<String, Object> hash = getHash(key, false);
		return hash == null ? 0 : hash.size();
	}

	public synchronized void hmSet(String key,
			Map<String, Serializable> fieldValues) {
		getHash(key, true).putAll(fieldValues);
	}

	public synchronized List<Object> hmGet(String key, String... fieldNames) {
		Map<String, Object> hash = getHash(key, false);
		List<Object> values = new ArrayList<Object>();
		for (String fieldName : fieldNames) {
			values.add(hash == null ? null : hash.get(fieldName));
		}
		return values;
	}

	/**
	 * Returns a copy of the fields, or null when the key is absent.
	 */
	public synchronized Map<String, Object> hGetAll(String key) {
		Map<String, Object> hash = getHash(key, false);
		return hash == null ? null : new HashMap<String, Object>(hash);
	}
}
