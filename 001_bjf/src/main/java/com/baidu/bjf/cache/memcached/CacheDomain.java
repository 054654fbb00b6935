/*
 * Groups CacheClient instances by cache name so that callers can look one up by name or pick a
 * random active one, and moves clients between an active set and a failed set. Three structures
 * share state: domain maps names to active clients, cacheClientList is copied from domain on first
 * request and afterwards changed only by removal and recovery, and failedClientMap keeps removed
 * clients under their names. The list must exist before removeCacheClient or recoverCacheClient
 * runs, and clients added after it is built are not in it. shutdown closes active and failed
 * clients alike.
 */
package com.baidu.bjf.cache.memcached;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 缓存短域, 多个机房可以建立多条短域，分环境读取指定分区
 * 
 */
public class CacheDomain {
	/**
	 * 管理的缓存整个链接列表
	 */
	private Map<String, CacheClient> domain = new HashMap<String, CacheClient>();

	/**
	 * 分区服务的缓存客户端
	 */
	private List<CacheClient> cacheClientList;

	/**
	 * 失败的链接列表
	 */
	private Map<String, CacheClient> failedClientMap = new ConcurrentHashMap<String, CacheClient>();

	/**
	 * domain默认名字
	 */
	private String domainName = "default";

	/**
	 * 日志引用
	 */
	private static final Logger LOGGER = Logger.getLogger(CacheDomain.class);

	/**
	 * 添加CacheClient到Domain
	 * 
	 * @param client
	 *            按缓存名称登记的客户端
	 */
	public void addCacheClient(CacheClient client) {
		if (domain == null) {
			domain = new HashMap<String, CacheClient>();
		}
		// A second client with the same cache name replaces the first one in the map.
		domain.put(client.getCachename(), client);
	}

	/**
	 * 根据名称获取缓存客户端
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @return CacheCleint
	 */
	public CacheClient getCacheClient(String cacheName) {
		if (domain == null || domain.isEmpty()) {
			return null;
		}
		return domain.get(cacheName);
	}

	/**
	 * 获取所有的客户端列表 todo 多线程情况下， 当domain初始化时中途，CacheClientLis和faildClientList可能不一致
	 * 
	 * @return 分区客户端列表
	 */
	public List<CacheClient> getCacheClientList() {
		if (domain == null || domain.isEmpty()) {
			return null;
		}

		// Built once from domain. Afterwards, changes to domain reach the list only through
		// removeCacheClient and recoverCacheClient. Being copy-on-write, the list can be iterated
		// while those methods change it without ConcurrentModificationException.
		if (cacheClientList == null) {
			cacheClientList = new CopyOnWriteArrayList<CacheClient>();
			String clientName;
			Set<String> set = domain.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				clientName = it.next();
				cacheClientList.add(domain.get(clientName));
			}
		}
		return cacheClientList;
	}

	/**
	 * 随机获取命中的缓存客户端
	 * 
	 * @return CacheClientList 中的随机命中一个客户端
	 */
	public CacheClient getRandomCacheClient() {
		if (getCacheClientList() == null || getCacheClientList().size() < 1) {
			return null;
		} else {
			// nextInt(size) returns 0 up to size-1, so with three clients the index is 0, 1 or 2.
			Integer index = new Random().nextInt(getCacheClientList().size());
			return getCacheClientList().get(index);
		}
	}

	/**
	 * 打印调试
	 */
	public void showCCList() {
		if (getCacheClientList() == null || getCacheClientList().size() < 1) {
			return;
		}

		for (CacheClient cc : getCacheClientList()) {
			System.out.println("CC :" + cc.getCachename() + "  HOST :"
					+ cc.getAddrs());
		}
	}

	/**
	 * 是否有失败的client
	 */
	public synchronized boolean hasFailedClient() {
		if (failedClientMap != null && failedClientMap.size() > 0)
			return true;
		return false;
	}

	/**
	 * 移除失败的Client
	 * 
	 * @param cacheClient
	 *            要移除的客户端
	 */
	public synchronized void removeCacheClient(CacheClient cacheClient) {

		if (cacheClient == null) {
			return;
		}

		// The loop stops right after removing the entry from domain, because the HashMap iterator
		// must not be advanced after that structural change.
		for (Iterator<Map.Entry<String, CacheClient>> iterator = domain.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<String, CacheClient> entry = iterator.next();

			if (cacheClient.equals(entry.getValue())) {
				failedClientMap.put(entry.getKey(), entry.getValue());
				domain.remove(entry.getKey());
				cacheClientList.remove(cacheClient);
				break;
			}
		}
	}

	/**
	 * 恢复缓存客户端
	 * 
	 * @param cacheClient
	 *            要恢复的客户端
	 */
	public synchronized void recoverCacheClient(CacheClient cacheClient) {

		if (cacheClient == null) {
			return;
		}

		for (Iterator<Map.Entry<String, CacheClient>> iterator = failedClientMap
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, CacheClient> entry = iterator.next();

			// The client goes back under the name it was removed with, and it is appended to the
			// end of cacheClientList.
			if (cacheClient.equals(entry.getValue())) {
				domain.put(entry.getKey(), entry.getValue());
				cacheClientList.add(cacheClient);
				failedClientMap.remove(entry.getKey());
				break;
			}
		}

	}

	/**
	 * 获取失败的Client列表
	 */
	public synchronized Map<String, CacheClient> getFailedClientMap() {
		return failedClientMap;
	}

	/**
	 * 获取domain
	 * 
	 * @return Map<String, CacheClient>
	 */
	public Map<String, CacheClient> getDomain() {
		return domain;
	}

	/**
	 * 获取domain的name
	 */
	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setDomain(Map<String, CacheClient> domain) {
		this.domain = domain;
	}

	/**
	 * 关闭缓存
	 */
	public void shutdown() {
		if (getCacheClientList() == null && failedClientMap.size() == 0) {
			return;
		}
		// Each failure is logged at debug level, so one client that throws does not stop the
		// others from being shut down.
		for (CacheClient cacheClient : cacheClientList) {
			try {
				cacheClient.shutdown();
			} catch (Exception e) {
				LOGGER.debug(e.getMessage(), e);
			}
		}

		for (CacheClient cacheClient : failedClientMap.values()) {
			try {
				cacheClient.shutdown();
			} catch (Exception e) {
				LOGGER.debug(e.getMessage(), e);
			}
		}
	}
}
