/*
 * Keeps a web session's attributes in a shared cache instead of in memory. Each value is stored
 * under the key "<uuid>:<name>", and a map from attribute name to that key is stored under
 * "<uuid>:<uuid>"; for uuid "abc" and name "user" these are "abc:user" and "abc:abc". Writes and
 * removals reload that key map from the cache before changing it and write it back afterwards, so
 * names added through another instance with the same id are kept. getSessionFromCache hands out
 * one instance per thread through ThreadLocalInfo and injects the cache manager and expiry that
 * every other method relies on.
 */
package com.baidu.bjf.web.session;

import com.baidu.bjf.cache.CacheManager;
import com.baidu.bjf.util.ThreadLocalInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class ExtMapSession implements Session, Serializable {
	private static final long serialVersionUID = -2416899793724956736L;
	private String uuid;
	/**
	 * Local copy of attribute name to cache key; the cache copy under "<uuid>:<uuid>" is the one
	 * reloaded before writes.
	 */
	private Map<String, String> keyMap = null;
	private static final Logger log = Logger.getLogger(ExtMapSession.class);
	private CacheManager cacheManager;
	/**
	 * Stays -1 until getSessionFromCache sets it to limitTime / 1000; any value not above zero
	 * makes setAttribute store values with the cache's plain put.
	 */
	private int expiration = -1;

	protected int getExpiration() {
		return expiration;
	}

	protected void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * Idle clock for this in-memory instance only; getSessionFromCache compares it with the limit,
	 * and nearly every method, getUUID included, resets it.
	 */
	private long lastUpdate = 0;

	/**
	 * The id is trimmed here, so later comparisons and cache keys use the trimmed form.
	 */
	public ExtMapSession(String uuid) {
		this.uuid = uuid.trim();
		lastUpdate = System.currentTimeMillis();
		keyMap = new HashMap<String, String>();
	}

	public void put(String name, Serializable o) {
		setAttribute(name, o);
		lastUpdate = System.currentTimeMillis();
	}

	public Object get(String name) {
		lastUpdate = System.currentTimeMillis();
		return getAttribute(name);
	}

	public String getUUID() {
		lastUpdate = System.currentTimeMillis();
		return uuid.trim();
	}

	/**
	 * The cookie is named Session.MYSESSIONID and carries the id, but with max age 0 a browser
	 * deletes it instead of keeping it.
	 */
	public Cookie getCookie() {
		Cookie cookie = new Cookie(Session.MYSESSIONID, this.getUUID());
		cookie.setMaxAge(0);
		return cookie;
	}

	private String getKeyMapUUKey() {
		return getUUKey(getUUID());
	}

	/**
	 * Static form of getKeyMapUUKey for use before a session has its id set up; it gives the same
	 * "<id>:<id>" string as the instance method.
	 */
	private static String getKeyMapUUKey(String sessionId) {
		StringBuilder sb = new StringBuilder();
		sb.append(sessionId.trim()).append(":").append(sessionId.trim());
		return sb.toString();
	}

	private String getUUKey(String key) {
		StringBuilder sb = new StringBuilder();
		sb.append(getUUID()).append(":").append(key);
		return sb.toString();
	}

	public Object getAttribute(String name) {
		lastUpdate = System.currentTimeMillis();
		// The cache is consulted only when the local map is empty or lacks the name, so a known
		// name skips one cache read.
		if ((keyMap == null) || (keyMap.isEmpty())) {
			keyMap = loadKeyMapFromMemCache();
		} else {
			if (!keyMap.containsKey(name))
				keyMap = loadKeyMapFromMemCache();
		}

		// A name still missing after the reload yields null.
		if ((keyMap == null) || (keyMap.isEmpty()) || !keyMap.containsKey(name)) {
			log.warn("object : " + name
					+ " is not exist in memcache ,so return null object !");
			return null;
		}
		String key = keyMap.get(name);
		Object value = getCacheManager().get(key);
		if (null != value)
			try {
				// re-store the value to refresh its expiration
				replaceAttribute(name, (Serializable) value);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		return value;
	}

	public void replace(String name, Serializable o) {
		replaceAttribute(name, o);
	}

	/**
	 * Blank or null names and null values are ignored without error, the same rule setAttribute
	 * applies.
	 */
	public void replaceAttribute(String name, Serializable o) {
		lastUpdate = System.currentTimeMillis();
		if (name == null || name.trim().length() < 1 || o == null)
			return;
		setAttribute(name, o);
	}

	public void setAttribute(String name, Serializable o) {
		lastUpdate = System.currentTimeMillis();
		if (name == null || name.trim().length() < 1 || o == null)
			return;

		// Reloading first keeps names that were stored through another instance since this one
		// last read the map.
		keyMap = loadKeyMapFromMemCache();
		String key = getUUKey(name);
		keyMap.put(name, key);
		if (expiration > 0)
			getCacheManager().put(key, expiration, o);
		else {
			getCacheManager().put(key, o);
		}
		// The key map is always stored with the plain put, without the timed form used for the
		// value.
		String keyMapKey = getKeyMapUUKey();
		getCacheManager().put(keyMapKey, keyMap);
	}

	public void remove(String name) {
		removeAttribute(name);
	}

	/**
	 * Deletes the value under "<uuid>:<name>", drops the name from the key map and writes the map
	 * back; an unknown name changes nothing in the cache.
	 */
	public void removeAttribute(String name) {
		lastUpdate = System.currentTimeMillis();
		if (name == null || name.trim().length() < 1)
			return;
		keyMap = loadKeyMapFromMemCache();
		if ((keyMap == null) || (keyMap.isEmpty()) || !keyMap.containsKey(name)) {
			return;
		}

		String key = keyMap.get(name);
		getCacheManager().remove(key);
		keyMap.remove(name);
		getCacheManager().put(getKeyMapUUKey(), keyMap);
	}

	@Deprecated
	public void save() {
	}

	/**
	 * Never returns null: a missing entry or one that cannot be cast to HashMap gives a new empty
	 * map, which later writes then store.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> loadKeyMapFromMemCache() {
		Object keys = getCacheManager().get(getKeyMapUUKey());
		Map<String, String> keyMap = null;
		if (null == keys) {
			keyMap = new HashMap<String, String>();
			log.warn("get session :" + uuid
					+ "'s key Map is null , so i will return a new HashMap !");
		} else
			try {
				keyMap = (HashMap<String, String>) keys;
			} catch (Exception e) {
				log.error("session :"
						+ uuid
						+ "'s key Map transform to hashMap error , so i will return a new HashMap !");
				keyMap = new HashMap<String, String>();
				e.printStackTrace();
			}

		return keyMap;
	}

	/**
	 * Leaves the session's key map untouched when the cache holds none for this id.
	 */
	@SuppressWarnings("unchecked")
	private static void initSession(ExtMapSession session, String sessionId,
			CacheManager cacheManager) {
		String keyMapKey = getKeyMapUUKey(sessionId);
		Object obj = cacheManager.get(keyMapKey);
		if (null != obj) {
			Map<String, String> keyMap = null;
			try {
				keyMap = (HashMap<String, String>) obj;
			} catch (Exception e) {
				e.printStackTrace();
				keyMap = new HashMap<String, String>();
				log.error("transform memcache session's keyMap to HashMap<String,String> error,so i init a new HahsMap<String,String>!");
			}
			session.setKeyMap(keyMap);
		}
	}

	/**
	 * Picks one of four cases for the thread's session: none yet or a different id gives a new
	 * instance loaded from the cache; one idle longer than limitTime milliseconds is wiped and
	 * replaced by an empty one; otherwise the same instance is kept and its key map reloaded.
	 */
	public static Session getSessionFromCache(String MyMapSessionId,
			long limitTime, CacheManager cacheManager) {
		ExtMapSession session = (ExtMapSession) ThreadLocalInfo
				.getThreadSession();

		if (null == session) {
			session = new ExtMapSession(MyMapSessionId);
			initSession(session, MyMapSessionId, cacheManager);
			log.debug("session is null ,so i will create the ExtMapSession !");
		} else if (!session.uuid.equals(MyMapSessionId.trim())) {
			session = new ExtMapSession(MyMapSessionId);
			initSession(session, MyMapSessionId, cacheManager);
			log.debug("ThreadLocalSession' uuid : " + session.getUUID()
					+ " is not equals to MyMapSessionId : " + MyMapSessionId
					+ "  ,so i will create the ExtMapSession !");
		} else if (System.currentTimeMillis() - session.getLastUpdate() > limitTime) {
			log.warn("session is overdue ! please login againe !");
			// This branch drops the stored values, the key map and the entry stored under the bare
			// id, and starts with an empty key map.
			session.setCacheManager(cacheManager);
			session.removeAll();
			session = new ExtMapSession(MyMapSessionId);
		} else {
			log.debug("return ThreadLocalSession !");
			initSession(session, MyMapSessionId, cacheManager);
		}

		// Each case ends with a session, which becomes the thread's session for the next call.
		ThreadLocalInfo.setThreadSession(session);
		if (null != session) {
			session.setCacheManager(cacheManager);
			// limitTime is in milliseconds, so 1,800,000 gives an expiry of 1800.
			int exp = Long.valueOf(limitTime / 1000).intValue();
			session.setExpiration(exp);
		}
		return session;
	}

	/**
	 * Removes each stored value, the key map entry, and also the entry stored under the bare uuid,
	 * which happens even when the key map is empty.
	 */
	public void removeAll() {
		lastUpdate = System.currentTimeMillis();

		keyMap = loadKeyMapFromMemCache();
		if ((keyMap != null) && (!keyMap.isEmpty())) {
			Set<String> keySet = keyMap.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String name = it.next();
				String key = keyMap.get(name);
				getCacheManager().remove(key);
			}
			keyMap.clear();
			getCacheManager().remove(getKeyMapUUKey());
		}
		getCacheManager().remove(this.getUUID());
	}

	public Map<String, String> getKeyMap() {
		return keyMap;
	}

	public void setKeyMap(Map<String, String> keyMap) {
		this.keyMap = keyMap;
	}

	/**
	 * Builds text such as "{{sessionId : abc}{abc:user:bob}\n}", one brace pair per key-map entry
	 * holding the cache key and its value.
	 */
	public String getSessionString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{{sessionId : " + this.getUUID() + "}");

		keyMap = loadKeyMapFromMemCache();

		Set<String> keySet = keyMap.keySet();
		Iterator<String> keyIt = keySet.iterator();

		while (keyIt.hasNext()) {
			String name = keyIt.next();
			String key = keyMap.get(name);
			Object value = getCacheManager().get(key);
			sb.append("{" + key + ":" + value + "}\n");
		}
		sb.append("}");
		return sb.toString();
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Names come from the key map, so a listed name is kept even when the cache returns nothing
	 * for its key.
	 */
	@SuppressWarnings("unchecked")
	public Map getValueMap() {
		Map values = new HashMap();

		keyMap = loadKeyMapFromMemCache();

		Set<String> keySet = keyMap.keySet();
		Iterator<String> keyIt = keySet.iterator();

		while (keyIt.hasNext()) {
			String name = keyIt.next();
			String key = keyMap.get(name);
			Object value = getCacheManager().get(key);
			values.put(name, value);
		}

		return values;
	}

	@SuppressWarnings("unchecked")
	public Map getAll() {
		return getValueMap();
	}
}
