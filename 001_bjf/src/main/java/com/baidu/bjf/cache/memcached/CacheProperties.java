/*
 * Holds the settings for the async thread pool and the default entry expiration, as a plain bean
 * whose getters and setters only read and write the fields.
 */
package com.baidu.bjf.cache.memcached;

public class CacheProperties {
	
	@Deprecated
	private Long sessionLimitTime = 1800000L;
	
	/**
	 * 线程池核心线程数
	 */
	private Integer threadpoolCorePoolSize = 10;
	/**
	 * 线程池最大线程数
	 */
	private Integer threadpoolMaximumPoolSize = 20;
	/**
	 * 空闲线程的存活时间
	 */
	private Integer threadpoolKeepAliveTime = 5;
	/**
	 * 存活时间的单位
	 */
	private String threadpoolTimeUint = "SECONDS";
	/**
	 * 缓存队列的长度
	 */
	private Integer threadpoolWorkQueueSize = 200;

	/**
	 * 设置是否同步写
	 */
	private Integer isSynchronousSave;
	
	/**
	 * 默认数据的参数:单位：秒
	 */
	private Integer expiration = 1800;
	
	
	public Integer getThreadpoolMaximumPoolSize() {
		return threadpoolMaximumPoolSize;
	}
	public void setThreadpoolMaximumPoolSize(Integer threadpoolMaximumPoolSize) {
		this.threadpoolMaximumPoolSize = threadpoolMaximumPoolSize;
	}
	public Integer getThreadpoolKeepAliveTime() {
		return threadpoolKeepAliveTime;
	}
	public void setThreadpoolKeepAliveTime(Integer threadpoolKeepAliveTime) {
		this.threadpoolKeepAliveTime = threadpoolKeepAliveTime;
	}
	/**
	 * The keep-alive unit as a name string; by default the keep-alive of 5 is counted in SECONDS.
	 */
	public String getThreadpoolTimeUint() {
		return threadpoolTimeUint;
	}
	public void setThreadpoolTimeUint(String threadpoolTimeUint) {
		this.threadpoolTimeUint = threadpoolTimeUint;
	}
	public Integer getThreadpoolWorkQueueSize() {
		return threadpoolWorkQueueSize;
	}
	public void setThreadpoolWorkQueueSize(Integer threadpoolWorkQueueSize) {
		this.threadpoolWorkQueueSize = threadpoolWorkQueueSize;
	}
	/**
	 * The defaults are 10 core threads, 20 threads at most, and a queue of 200.
	 */
	public Integer getThreadpoolCorePoolSize() {
		return threadpoolCorePoolSize;
	}
	public void setThreadpoolCorePoolSize(Integer threadpoolCorePoolSize) {
		this.threadpoolCorePoolSize = threadpoolCorePoolSize;
	}
	public Long getSessionLimitTime() {
		return sessionLimitTime;
	}
	public void setSessionLimitTime(Long sessionLimitTime) {
		this.sessionLimitTime = sessionLimitTime;
	}
	/**
	 * Null unless configured; nothing here gives it a default.
	 */
	public Integer getIsSynchronousSave() {
		return isSynchronousSave;
	}
	public void setIsSynchronousSave(Integer isSynchronousSave) {
		this.isSynchronousSave = isSynchronousSave;
	}
	/**
	 * 1800 seconds by default; CacheManagerImpl falls back to it when put or replace gets a null
	 * expiration.
	 */
	public Integer getExpiration() {
		return expiration;
	}
	public void setExpiration(Integer expiration) {
		this.expiration = expiration;
	}
}
