/*
 * Routes each key to one CacheDomain by hashing key.toString() over domainList, then runs cache
 * operations on that domain's CacheClient servers. put, replace and remove mark the key in
 * CacheObjectLock if it is not already marked, then hand the work to a CacheTask. get first waits
 * in check while the key is marked, then reads every server of the domain and keeps the
 * highest-version CacheObject, repairing the other servers on CacheThreadPool. The Spring hooks
 * pass the heartbeat rate and timeout to MemcachedRecoverHeartBeat at startup, and stop the
 * heartbeat, the pool and the domains at destroy.
 */
package com.baidu.bjf.cache.memcached;

import com.baidu.bjf.cache.CacheManager;
import com.baidu.bjf.cache.memcached.thread.CacheTask;
import com.baidu.bjf.cache.memcached.thread.CacheThreadPool;
import com.baidu.bjf.cache.memcached.thread.MemcachedRecoverHeartBeat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * cache管理器
 */
public class CacheManagerImpl implements CacheManager,
		InitializingBean,DisposableBean{

	/**
	 * cacheClient集合
	 */
	private List<CacheDomain> domainList;
	
	private static final Logger log = Logger.getLogger(CacheManagerImpl.class);
	
	/**
	 * 进行获取value的类型设置
	 */
	private Integer getType=2;
	
	private long heartBeatRate = 1000;
	
	private static final int DEFAULT_OP_TIMEOUT = 1;
	/**
	 * Passed to the CacheTask add, replace and remove calls, to the timed client reads, and to the
	 * heartbeat timeout.
	 */
	private int optimeout = DEFAULT_OP_TIMEOUT;

	public int getOptimeout() {
		return optimeout;
	}

	public void setOptimeout(int optimeout) {
		this.optimeout = optimeout;
	}

	private CacheProperties cacheProperties = null;
	
	/**
	 * Creates a default CacheProperties on first use when none was injected, so expiration falls
	 * back to its default of 1800.
	 */
	private  CacheProperties getCacheProperties() {
		if(cacheProperties == null){
			cacheProperties = new CacheProperties();
		}
		return cacheProperties;
	}
	
	/**
	 * 删除数据
	 */
	public String remove(Object key) {
		if(key == null){
			return null;
		}
		// Marks the key with a null value so that concurrent get calls wait in check while the
		// removal runs.
		if (!CacheObjectLock.isLock(key))
			CacheObjectLock.lock(key, null);//加锁
		CacheDomain myDomain = getDomain(key);
		if (myDomain == null) {
			return null;
		}
		String domainName = myDomain.getDomainName();
		// The result of task.remove is not checked, so the domain name is returned whatever the
		// servers did.
		CacheTask task = new CacheTask(myDomain, key, null, "remove", getCacheProperties().getExpiration());
		task.remove(getOptimeout());
		return domainName;
	}
	
	/**
	 * @param key
	 * @param obj
	 * @return domainName
	 */
	public String put(Object key, Object obj) {
		return this.put(key, null, obj);
	}
	
	/**
	 * @param key
	 * @param expiration
	 * @param obj
	 * @return	domainName
	 */
	public String put(Object key, Integer expiration , Object obj) {
		// A null key or value stores nothing and returns null without an error.
		if(key == null || obj == null){
			return null;
		}
		if (!CacheObjectLock.isLock(key))
			CacheObjectLock.lock(key, obj);
		String domianName = null;
		long time2 = System.currentTimeMillis();
		CacheDomain myDomain = getDomain(key);
		if (myDomain != null) {
			domianName = myDomain.getDomainName();
			// A value from the caller wins; with null and the default properties, the entry gets
			// 1800 seconds.
			Integer objExpiration= expiration== null?getCacheProperties().getExpiration():expiration;
			CacheTask task = new CacheTask(myDomain, key, obj,
					"add", objExpiration);
			// A false result from add becomes a RuntimeException; when no domain exists, the
			// method instead returns null quietly.
			if(!task.add(getOptimeout())){
				throw new RuntimeException("add value to cache server failed due to no available cache server is ready!");
			}
		}
		long time3 = System.currentTimeMillis();
		log.debug("save remote cache use ："+(time3-time2)+" ms !");
		return domianName;
	}
	
	/**
	 * 取得数据，如果有锁则进行锁等待
	 */
	public Object get(Object key) {
		long time1 = System.currentTimeMillis();
		if(key == null)
			return null;
		// Blocks for at most about 2000 ms while a write has the key marked, then reads
		// regardless.
		check(key);
		Object value = null;						//读出的数据
		CacheDomain myDomain = getDomain(key);
		if (myDomain != null && myDomain.getCacheClientList()!=null&&!myDomain.getCacheClientList().isEmpty()){
			value = getVoteValue(myDomain, key);
			long time2 = System.currentTimeMillis();
			log.info("get object <key:" + key + "> from <domain:" + myDomain.getDomainName() + ">  use : " + (time2 - time1) + "ms !");
		}
		return value;
	}

	private CacheDomain getDomain(Object key) {
		CacheDomain myDomain = null;
		//计算key 落在哪个域
		if (domainList != null && !domainList.isEmpty()) {
			// Java's % keeps the sign of the hash, hence Math.abs: a hash of -7 over 3 domains
			// gives -1, so the index is 1. The remainder is always smaller than the size, so abs
			// cannot overflow.
			int index = Math.abs(key.toString().hashCode() % domainList.size());
			myDomain = domainList.get(index);
		}
		return myDomain;
	}
	
	/**
	 * Reads the value and, if present, writes it back with replace under the new expiration to
	 * extend its life; it returns what was read, or null.
	 */
	private Object getAndTouch(CacheClient cc, String key, int expiration){
		Object result = cc.get(key,getOptimeout());
		if(result != null ){
			cc.replace(key, expiration, result, getOptimeout());
		}
		return result ;
	}

	/**
	 * 从域内各服务器取版本最新的对象，缺失或版本较旧的服务器异步恢复
	 */
	private Object getVoteValue(CacheDomain myDomain, Object key) {
		// The highest version among the domain's servers wins. Servers that return nothing, throw,
		// or hold a lower version than the highest are resumed asynchronously; bestList holds the
		// servers of the best version found so far.
		CacheObject result = null;
		List<CacheClient> resumeList = new ArrayList<CacheClient>();
		List<CacheClient> bestList = new ArrayList<CacheClient>();
		for (CacheClient cc : myDomain.getCacheClientList()) {
			
			try {
				// A stored value that is not a CacheObject throws ClassCastException, which the
				// catch treats as a failed server to resume.
				CacheObject tmp = (CacheObject) cc.get(key.toString(),getOptimeout());
				if (tmp == null) {
					log.debug("fatch object :" + key + " from server : "
							+ cc.getCachename() + " error, maybe he is not in server ,so i will resume the boy !");
					resumeList.add(cc);
				} else if (result == null || result.getVersion() < tmp.getVersion()) {
					result = tmp;
					resumeList.addAll(bestList);
					bestList.clear();
					bestList.add(cc);
				}else if(result.getVersion() > tmp.getVersion()){
					log
							.debug("fatch object :" + key + " from server : "
									+ cc.getCachename() + " vesion too old, so i will resume the boy !");
					resumeList.add(cc);
				}else{
					bestList.add(cc);
				}
			} catch (Exception e) {
				log.debug("fatch object :" + key + "from server : "
						+ cc.getCachename() + " error,i will resume the boy !");
				resumeList.add(cc);
			}
			
		}
		if (result != null) {
			// 存在缓存缺失或版本不一致的服务器，则需要恢复
			if (!resumeList.isEmpty()) {
				log.debug("start to rsume object :" + key
						+ " in memcached servers !");
				// Only the servers in resumeList get the winning CacheObject, on the pool, so get
				// does not wait for the repair; the fixed 100 sits where other CacheTask calls
				// pass the expiration.
				CacheTask task = new CacheTask(myDomain, resumeList, result,
							"resume", 100);
				CacheThreadPool.runTask(task, getCacheProperties());
			}

			// Callers receive the wrapped value, not the CacheObject with its version.
			return result.getValue() ;
		} else {
			log.debug("can not find object :" + key
					+ " from all memcache servers in domian : "
					+ myDomain.getDomainName());
			return null;
		}

	}

	/**
	 * 根据默认的expiration进行更新
	 */
	public  String replace(Object key ,Object obj){
		return replace(key ,null,obj);
	}
	
	/**
	 * 根据用户提供的expiration进行更新，更新失败则抛出异常
	 */
	public String replace(Object key,Integer expiration , Object obj) {
		if(key == null || obj == null){
			return null;
		}
		//加锁
		if (!CacheObjectLock.isLock(key))
			CacheObjectLock.lock(key, obj);
		String domianName = null;
		//计算key 落在哪个域
		CacheDomain myDomain = getDomain(key);
		if (myDomain != null ) {
			domianName = myDomain.getDomainName();
			Integer objExpiration= expiration== null?getCacheProperties().getExpiration():expiration;
			CacheTask task = new CacheTask(myDomain,key, obj,
					"replace", objExpiration);
			// Throws when replace reports no success; with no domain, the method returns null
			// instead.
			if(!task.replace(getOptimeout())){
				throw new RuntimeException("replace value to cache server failed due to no available cache server is ready!");
			}
		}
		return domianName;
	}
	
	/**
	 * 域内任一服务器存在该key即返回true
	 */
	public boolean isKeyInCache(String key) {
		
		if (key ==null)
			return false;
		CacheDomain myDomain = getDomain(key);
		if(myDomain!= null){
			List<CacheClient> c_client = myDomain.getCacheClientList();
			if (c_client != null && c_client.size() > 0) {
				for (CacheClient cc : c_client) {
					// Uses the client's get without a timeout and returns on the first server
					// holding the key; it neither waits on CacheObjectLock nor compares versions.
					if (cc.get(key) != null)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * 进行获取value的类型设置
	 * @return	getType
	 */	
	public Integer getGetType() {
		return getType;
	}

	
	public void setGetType(Integer getType) {
		this.getType = getType;
	}

	/**
	 * 进行锁的等待
	 * @param key
	 */
	private synchronized void check(Object key) {
		long time1 = System.currentTimeMillis();
		try {
			int time = 1;
			while (true) {
				long time2 = System.currentTimeMillis();
				if (time2 - time1 >= 2000) {
					log.debug("Thread -"+Thread.currentThread().getId()+" time2-time1 =" + (time2 - time1));
					break;
				}
				if (CacheObjectLock.isLock(key)) {
					this.wait(2);
				} else
					break;
				time++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
		}
	}

	public List<CacheDomain> getDomainList() {
		return domainList;
	}

	/**
	 * DomainList 设置 
	 * 
	 * @param domainList
	 */
	public void setDomainList(List<CacheDomain> domainList) {
		this.domainList = domainList;
	}

	/**
	 * @param cacheProperties the cacheProperties to set
	 */
	public void setCacheProperties(CacheProperties cacheProperties) {
		this.cacheProperties = cacheProperties;
	}
	
	public long getHeartBeatRate() {
		return heartBeatRate;
	}

	/**
	 * 设置心跳频率
	 * @param heartBeatRate
	 */
	public void setHeartBeatRate(long heartBeatRate) {
		this.heartBeatRate = heartBeatRate;
	}
	
	public void shutdown(){
		// Stops the heartbeat first, then the thread pool, then each domain; a failing domain is
		// logged at debug level and the remaining domains are still shut down.
		MemcachedRecoverHeartBeat.getInstance().shutdown();//停止心跳线程
		//清除所有
		CacheThreadPool.shutdownThreadPool();
		if(domainList == null)
			 return;
		for(CacheDomain cacheDomain : domainList){
			try {
				cacheDomain.shutdown();
			} catch (Exception e) {
				log.debug(e.getMessage(), e);
			}
		}

	}

	public boolean existsKey(String key) {
		Object value = this.get(key);
		return value != null;
	}

	public void afterPropertiesSet() throws Exception {
		// Runs after Spring has set the properties, so the injected heartBeatRate and optimeout
		// reach the shared singleton; setting them on this manager later does not.
		MemcachedRecoverHeartBeat.getInstance().setHeartBeatRate(this.getHeartBeatRate());
		MemcachedRecoverHeartBeat.getInstance().setTimeout(this.getOptimeout());
	}

	public void destroy() throws Exception {
		this.shutdown();
	}
	
	/**
	 * 延长key的存放时间（秒）
	 */
	public boolean extendTime(String key, Integer expiration) {
		// Reads through get, then writes the same value back with put under the new expiration; a
		// value that is not Serializable throws ClassCastException, and a failed add throws
		// RuntimeException.
		Object value = this.get(key);
		if(value != null){
			this.put(key, expiration, (Serializable)value);
			return true;
		}
		return false;
	}
	
	
	public String toString(){
		int size = 0;
		if(CollectionUtils.isNotEmpty(domainList)){
			size = domainList.size();
		}
		// Reports the number of domains, 0 when the list is null or empty.
		return "MemCacheManager clientSize[" + size + "]";
	}
	
}
