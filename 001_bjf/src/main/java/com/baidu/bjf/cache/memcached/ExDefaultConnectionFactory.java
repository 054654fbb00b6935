/*
 * Extends spymemcached's DefaultConnectionFactory, forwarding queue length, buffer size and hash
 * algorithm from its constructors, and adds two settings. The first is an operationTimeout that
 * starts at 1000L and changes only through the four-argument constructor or the setter. The second
 * is an optional transcoder that replaces the library's default once set.
 */
package com.baidu.bjf.cache.memcached;

import net.spy.memcached.DefaultConnectionFactory;
import net.spy.memcached.HashAlgorithm;
import net.spy.memcached.transcoders.Transcoder;

public class ExDefaultConnectionFactory extends DefaultConnectionFactory{
	private long operationTimeout = 1000L;
	/**
	 * Null until setDefaultTranscoder is called, which keeps the inherited transcoder in use.
	 */
	private Transcoder<Object> defaultTranscoder;
	public ExDefaultConnectionFactory(){
		super();
	}
	
	public ExDefaultConnectionFactory(final int qLen , final int bufSize , final HashAlgorithm hash){
		super(qLen , bufSize , hash);
	}
	
	public ExDefaultConnectionFactory(final int qLen , final int bufSize){
		super(qLen ,bufSize);
	}
	public ExDefaultConnectionFactory(final int qLen , final int bufSize , final HashAlgorithm hash,long operationTimeout){
		super(qLen , bufSize , hash);
		this.operationTimeout = operationTimeout;
	}
	public long getOperationTimeout() {
		return operationTimeout;
	}
	public void setOperationTimeout(long operationTimeout) {
		this.operationTimeout = operationTimeout;
	}
	/**
	 * The MemcachedClient takes its transcoder from here; without one set, spymemcached's own.
	 */
	@Override
	public Transcoder<Object> getDefaultTranscoder() {
		return defaultTranscoder == null ? super.getDefaultTranscoder() : defaultTranscoder;
	}
	public void setDefaultTranscoder(Transcoder<Object> defaultTranscoder) {
		this.defaultTranscoder = defaultTranscoder;
	}
}
