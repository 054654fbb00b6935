/*
 * Stores one user's session attributes in a shared cache, so that every server holding the same
 * session id sees the same data. Each attribute lives under its own cache key, and a name-to-key
 * map for the whole session is kept under a separate cache key. Almost every read or write first
 * reloads that map from the cache and writes it back after changing it. getSessionFromCache is the
 * entry point: it reuses the session held by the current thread when the id matches and the
 * session has not been idle too long, otherwise it builds a new one, and then it attaches the
 * cache manager and the expiration. lastUpdate is kept only in memory and most calls refresh it,
 * so it measures idle time for this thread's copy.
 */
package com.baidu.bjf.web.session.tcom2;

import com.baidu.bjf.util.ThreadLocalInfo;
import com.baidu.bjf.web.session.Session;
import com.baidu.rigel.service.cache.service.MyCacheManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

/**
 * 实现memcache中session共享的session. <p>
 * 具体实现方法说明<br>
 * 　（１）键值对存储方式：键为session＋对象名字名式，确保键名唯一性<br>
 * 　（２）键名单独保存方式，当保存对象时候，将其插入到一个固定键对应的Map中<br>
 *     固定键定义为(memcache) session ID 和 session ID 拼接的字符串<br>
 *     例如：
 * 	       101011011101010:101011011101010
 * @Filename ExtMapSession.java
 */
public class ExtMapSession implements Session,Serializable {

	/** Serial Version*/
	private static final long serialVersionUID = -2416899793724956736L;

	/** 
	 * 全局唯一标识符:session id
	 */
	private String uuid;
	/**
	 * 将保存在内存中对象的名字和对象名字＋session id 拼接成唯一key 的map
	 * 用于多台服务器，多个虚机之间，公共保存好这个map，确保不会冲突
	 * 
	 */
	private Map<String, String> keyMap = null;

	/**
	 * 日志对象
	 */
	private static final Logger log = Logger.getLogger(ExtMapSession.class);
	
	/**
	 * 缓存连接
	 */
	private MyCacheManager cacheManager;
	
	/**
	 * Get the memcache's cacheManager
	 * @return
	 */
	public MyCacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * 失效时间 in seconds
	 */
	private int expiration = -1;
	
	
	protected int getExpiration() {
		return expiration;
	}
	protected void setExpiration(int expiration) {
		this.expiration = expiration;
	}
	/**
	 * Set the memcache's cacheManager
	 * @param cacheManager
	 */
	public void setCacheManager(MyCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
	/**
	 * 最近更新时间
	 */
	private long lastUpdate =0;

	/**
	 * Trims the id so that keys built from it match the trimmed id compared in
	 * getSessionFromCache; a null id throws NullPointerException. The local key map starts empty,
	 * so the first read reloads it from the cache.
	 */
	public ExtMapSession(String uuid) {
		this.uuid = uuid.trim();
		lastUpdate = System.currentTimeMillis();
		keyMap = new HashMap<String,String>();
	}

	/**
	 * put the serializable object to the cache
	 * just for the SC session
	 * @param String name
	 * @param Serializable o
	 */
	public void put(String name,Serializable o){
		setAttribute(name,o);
		this.lastUpdate = System.currentTimeMillis();
	}
	/**
	 * get the object from the cache
	 * @param String name
	 */
	public Object get(String name){
		this.lastUpdate = System.currentTimeMillis();
		return getAttribute(name);
	}
	/**
	 * get the session template's UUID
	 * 
	 */
	public String getUUID(){
		this.lastUpdate = System.currentTimeMillis();
		return this.uuid.trim();
	}
	
	public Cookie getCookie(){
		Cookie cookie = new Cookie("MYSESSIONID", getUUID());
		cookie.setMaxAge(0);
		return cookie;
	}
	/**
	  * 获取对象名字和固定名字＋session id 的Map的key名字
	  */
	 private String getKeyMapUUKey(){
		 // Key of the shared name-to-key map is the id, a colon and the id again, the same string
		 // the static overload builds from a raw id; for id abc it is abc:abc.
		 return getUUKey(getUUID());
	 }
	 private static String getKeyMapUUKey(String sessionId){
		 StringBuilder sb = new StringBuilder();
		 sb.append(sessionId.trim()).append(":").append(sessionId.trim());
		 return sb.toString();
	 }
	 /**
	  * 获取对象名字＋session id作为缓存中对象的key键值
	  */
	 private String getUUKey(String key){
		 StringBuilder sb = new StringBuilder();
		 // An attribute key is the id, a colon and the name; for id abc and name user the value is
		 // cached under abc:user.
		 sb.append(getUUID()).append(":").append(key);
		 return sb.toString();
	 }
	
	/**
	 * get Object from the session cache
	 * 
	 * @param name
	 * @return Object
	 */
	public Object getAttribute(String name) {
		// The local map is reloaded only when it is empty or lacks the name, so attributes written
		// by another server or thread become visible without a reload on every hit.
		this.lastUpdate = System.currentTimeMillis();
		{
			//if session cache has no the key Map , then get it from the memcache
			if(keyMap==null||keyMap.isEmpty()){
				keyMap = loadKeyMapFromMemCache();
			}
			//if session cache has the key Map , but not has this key String , then get it from the Memcache
			else if(!keyMap.containsKey(name)){
				keyMap = loadKeyMapFromMemCache();
			}
		}
		//if the session has the name key
		if(keyMap!=null&&!keyMap.isEmpty()&&keyMap.containsKey(name)){
			String key = keyMap.get(name);
			// A name present in the map can still yield null if the cached entry has expired or
			// was removed, and that null is returned as is.
			Object value = getCacheManager().get(key);
			// On a hit the value is written back through replaceAttribute, which stores it again
			// with the current expiration on every read; a failure there is only logged and the
			// value is still returned.
			if(value!=null){
				try {
					//up the udpate time
					replaceAttribute(name, (Serializable) value);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
				}
			}
			return value;
		}else{
			log.warn("object : "+name+" is not exist in memcache ,so return null object !");
			return null;
		}
		
	}
	/**
	 *　更新缓存中对应的指定的key的对象
	 */
	public void replace(String name,Serializable o){
		replaceAttribute(name,o);
	}
	/**
	 *	更新缓存中 key 值对应的对象
	 * 
	 */
	public void replaceAttribute(String name,Serializable o){
		this.lastUpdate = System.currentTimeMillis();
		// Null or blank names and null values are ignored without error.
		if(name==null||name.trim().length()<1||o==null) return;
		setAttribute(name,o);
	}
	/**
	 *更新缓存中的key值对应的对象数据
	 */
	public void setAttribute(String name, Serializable o) {
		this.lastUpdate = System.currentTimeMillis();
		if(name==null||name.trim().length()<1||o==null) return;
		{
			// Reloads the shared map before adding to it, so names added elsewhere since the last
			// load are kept when the map is written back below.
			keyMap = this.loadKeyMapFromMemCache();
			String key   = getUUKey(name);
			keyMap.put(name,key);
			//expires in seconds
			if(expiration>0){
				// With a positive expiration the value is stored with that many seconds to live;
				// otherwise it is stored without an expiration argument.
				getCacheManager().put(key,Integer.valueOf(expiration), o);
			}else{
				getCacheManager().put(key, o);
			}
			// The updated map is written back under id:id with no expiration argument.
			String keyMapKey = this.getKeyMapUUKey();
			getCacheManager().put(keyMapKey, keyMap);
		}
	}
	/**
	 * remove the object from session cache
	 * 
	 * @param name
	 */
	public void remove(String name){
		removeAttribute(name);
	}
	public void removeAttribute(String name){  
		this.lastUpdate = System.currentTimeMillis();
		if(name==null||name.trim().length()<1) return;
		
		// Reloads the shared map so the removal works on the current set of names; if the name is
		// not listed, nothing is removed or written.
		keyMap = loadKeyMapFromMemCache();
			
		if(keyMap!=null&&!keyMap.isEmpty()&&keyMap.containsKey(name)){
			String key = keyMap.get(name);
			getCacheManager().remove(key);
			keyMap.remove(name);
			getCacheManager().put(getKeyMapUUKey(),keyMap);
		}
		
	}
	@Deprecated
	public void save(){
	}
	/**
	 * 
	 * @return 从memcache中加载到session的key Map
	 */
	private Map<String, String> loadKeyMapFromMemCache() {
		// A missing map yields a new empty HashMap. The cast checks only that the object is a
		// HashMap, not its entry types; any other type raises ClassCastException, which is caught
		// and replaced by an empty map, so callers never get null.
		Object keys = getCacheManager().get(getKeyMapUUKey());
		Map<String,String> keyMap = null;
		if(keys==null){
			keyMap = new HashMap<String,String>();
			log.warn("get session :"+this.uuid+"'s key Map is null , so i will return a new HashMap !");
		}else{
			try{
				keyMap = (HashMap<String,String >)keys;
			}catch(Exception e){
				log.error("session :"+this.uuid+"'s key Map transform to hashMap error , so i will return a new HashMap !");
				keyMap = new HashMap<String,String>();
				e.printStackTrace();
			}
		}
		return keyMap;
	}
	/**
	 * 初始化生成session对象
	 * @param session
	 * @param sessionId
	 * @param cacheManager
	 */
	private static void initSession(ExtMapSession session,String sessionId,MyCacheManager cacheManager){
		// Loads the shared map for a given id into a session; when nothing is cached, the session
		// keeps the empty map its constructor made.
		String keyMapKey = getKeyMapUUKey(sessionId);
		Object obj = cacheManager.get(keyMapKey);
		if(obj!=null){
			Map<String,String> keyMap = null;
			try{
				keyMap = (HashMap<String,String>)obj;
			}catch (Exception e) {
				e.printStackTrace();
				keyMap = new HashMap<String,String>();
				log.error("transform memcache session's keyMap to HashMap<String,String> error,so i init a new HahsMap<String,String>!");
			}
			session.setKeyMap(keyMap);
		}
	}
	/**
	 * 获取session
	 * 
	 * @param MyMapSessionId
	 * @return Session
	 */
	public static Session getSessionFromCache(String MyMapSessionId,long limitTime,MyCacheManager cacheManager) {
		//get the result from session thread local
		
		 ExtMapSession session = (ExtMapSession)ThreadLocalInfo.getThreadSession();
		
		 // There are four cases: no session on this thread, or one with another id, gets a new
		 // session loaded from the cache; an idle one has its cached data removed and is replaced
		 // by an empty new session; otherwise the thread's session is reused with its map
		 // reloaded.
		 if(session==null){
			 session = new ExtMapSession(MyMapSessionId);
			 initSession(session, MyMapSessionId, cacheManager);
			 log.debug("session is null ,so i will create the ExtMapSession !");
		 }else if(!session.uuid.equals(MyMapSessionId.trim())){
			 session = new ExtMapSession(MyMapSessionId);
			 initSession(session, MyMapSessionId, cacheManager);
			 log.debug("ThreadLocalSession' uuid : "+session.getUUID()+" is not equals to MyMapSessionId : "+
					 MyMapSessionId+"  ,so i will create the ExtMapSession !");
		 }else if((System.currentTimeMillis()-session.getLastUpdate())>limitTime){
			 log.warn("session is overdue ! please login againe !");
			 // The idle check uses the in-memory lastUpdate; with limitTime 1800000 a session
			 // unused for more than 30 minutes is cleared. The manager is set first so that
			 // removeAll uses the one passed in.
			 session.setCacheManager(cacheManager);
			 session.removeAll();
			 cacheManager.remove(MyMapSessionId);//remove old session object
			 // The replacement is not loaded from the cache, since its data was just removed.
			 session = new ExtMapSession(MyMapSessionId);
		 }else{	
			 log.debug("return ThreadLocalSession !");
			 initSession(session, MyMapSessionId, cacheManager);
		 }

		// Kept in the thread so that later calls on the same thread with the same id reuse this
		// object.
		ThreadLocalInfo.setThreadSession(session);
		
		if(session != null) {
			session.setCacheManager(cacheManager);
			// limitTime is in milliseconds and is turned into whole seconds for the cache: 1800000
			// becomes 1800, and a value under 1000 becomes 0, which makes setAttribute store
			// values without an expiration.
			int exp = Long.valueOf(limitTime/1000).intValue();
			session.setExpiration(exp);
		}

		return session;
	}
	/**
	 * 删除当前session的所有数据
	 */
	public void removeAll(){
		this.lastUpdate = System.currentTimeMillis();
		// Removes every attribute listed in the shared map and then the map itself; if no names
		// are listed, nothing is removed from the cache.
		keyMap = loadKeyMapFromMemCache();
		if(keyMap!=null&&!keyMap.isEmpty()){
			Set<String> keySet  = keyMap.keySet();
			Iterator<String> it = keySet.iterator();
			while(it.hasNext()){
				String name = it.next();
				String key  = keyMap.get(name);
				this.getCacheManager().remove(key);
			}
			keyMap.clear();
			getCacheManager().remove(getKeyMapUUKey());
		}
	}
	public Map<String, String> getKeyMap() {
		return keyMap;
	}
	public void setKeyMap(Map<String, String> keyMap) {
		this.keyMap = keyMap;
	}
	/**
	 * 获取当前session的所有对象的状态
	 */
	public String getSessionString() {
		StringBuilder sb = new StringBuilder();
		// With one attribute the output looks like {{sessionId : abc}{abc:user:value}\n}, one
		// brace group per attribute.
		sb.append("{{sessionId : "+this.getUUID()+"}");
		keyMap = loadKeyMapFromMemCache();

		Set<String> keySet  = keyMap.keySet();
		Iterator<String> keyIt = keySet.iterator();
		while(keyIt.hasNext()){
			String name = keyIt.next();
			String key   = keyMap.get(name);
			Object value = this.getCacheManager().get(key);
			sb.append("{"+key+":"+value+"}\n");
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
	public Map getValueMap(){
		Map values = new HashMap();
		// Builds a new map from attribute name to its current cached value; names whose cached
		// value is gone map to null.
		keyMap = this.loadKeyMapFromMemCache();
		Set<String> keySet = this.keyMap.keySet();
		Iterator<String> keyIt = keySet.iterator();
		while(keyIt.hasNext()){
			String name = keyIt.next();
			String key = keyMap.get(name);
			Object value = this.getCacheManager().get(key);
			values.put(name, value);
		}
		return values;
	}
	@Override
	public Map getAll() {
		return getValueMap();
	}
 
}
