package com.baidu.bjf.cache.memcached;

import net.spy.memcached.KetamaConnectionFactory;

/**
 * Ketama variant with a settable operation timeout in milliseconds. There is no hash parameter,
 * since the Ketama factory fixes its own hashing.
 */
public class ExKetamaConnectionFactory extends KetamaConnectionFactory{
	private long operationTimeout = 1000L;
	public ExKetamaConnectionFactory(){
		super();
	}
	
	public ExKetamaConnectionFactory(final int qLen , final int bufSize){
		super(qLen ,bufSize);
	}
	public ExKetamaConnectionFactory(final int qLen , final int bufSize ,long operationTimeout){
		super(qLen ,bufSize);
		this.operationTimeout = operationTimeout;
	}
	public long getOperationTimeout() {
		return operationTimeout;
	}
	public void setOperationTimeout(long operationTimeout) {
		this.operationTimeout = operationTimeout;
	}
}
