/*
 * Mutable copy of one @Threaded annotation's values, built by wrapThreaded and handed to the pool
 * lookup, the async runner and ThreadEvent listeners. Its accessors reuse the annotation's member
 * names, so callers read it the same way.
 */
package com.baidu.bjf.scheduling.annotation;

import java.util.concurrent.TimeUnit;

public class ThreadedInfo {
   
    private String poolName;
	
	private long timeout;
	
	private TimeUnit timeUnit;
	
	private int corePoolSize;
	
	private int maximumPoolSize;
	
	private int keepAliveTime;
	
	/**
	 * Package-private, unlike the other fields, so same-package code can also reach it without the
	 * accessors.
	 */
	boolean waitOnReadMaxPoolSize;

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Receives the annotation's timeUnt member; the matching reader is timeUnit().
	 */
	public void setTimeUnit(TimeUnit timeUnt) {
		this.timeUnit = timeUnt;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public void setKeepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}
	
	public String poolName() {
		return poolName;
	}
	
	public long timeout() {
		return timeout;
	}
	
	public TimeUnit timeUnit() {
		return timeUnit;
	}
	
	public int corePoolSize() {
		return corePoolSize;
	}
	
	public int maximumPoolSize() {
		return maximumPoolSize;
	}

	public int keepAliveTime() {
		return keepAliveTime;
	}

	public boolean waitOnReadMaxPoolSize() {
		return waitOnReadMaxPoolSize;
	}

	public void setWaitOnReadMaxPoolSize(boolean waitOnReadMaxPoolSize) {
		this.waitOnReadMaxPoolSize = waitOnReadMaxPoolSize;
	}
	
}
