/*
 * Extends spymemcached's BinaryConnectionFactory with constructors that forward queue length,
 * buffer size and hash algorithm to it, and adds an operationTimeout field. That field stays at
 * 1000L unless the four-argument constructor or the setter sets it.
 */
package com.baidu.bjf.cache.memcached;

import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.HashAlgorithm;

public class ExBinaryConnectionFactory extends BinaryConnectionFactory{
	private long operationTimeout = 1000L;
	public ExBinaryConnectionFactory(){
		super();
	}
	
	public ExBinaryConnectionFactory(final int len , final int bufSize , final HashAlgorithm hash){
		super(len , bufSize , hash);
	}
	
	public ExBinaryConnectionFactory(final int len , final int bufSize){
		super(len ,bufSize);
	}
	public ExBinaryConnectionFactory(final int len , final int bufSize , final HashAlgorithm hash,long operationTimeout){
		super(len , bufSize , hash);
		this.operationTimeout = operationTimeout;
	}
	public long getOperationTimeout() {
		return operationTimeout;
	}

	public void setOperationTimeout(long operationTimeout) {
		this.operationTimeout = operationTimeout;
	}
}
