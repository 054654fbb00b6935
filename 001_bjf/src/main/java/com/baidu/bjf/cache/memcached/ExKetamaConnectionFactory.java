/*
 * Extends spymemcached's KetamaConnectionFactory with an operationTimeout field starting at 1000L,
 * and a settable transcoder that overrides the library default when present.
 */
package com.baidu.bjf.cache.memcached;

import net.spy.memcached.KetamaConnectionFactory;
import net.spy.memcached.transcoders.Transcoder;

public class ExKetamaConnectionFactory extends KetamaConnectionFactory{
	private long operationTimeout = 1000L;
	private Transcoder<Object> defaultTranscoder;
	public ExKetamaConnectionFactory(){
		super();
	}
	
	public ExKetamaConnectionFactory(final int qLen , final int bufSize){
		// The library's DEFAULT_OP_QUEUE_MAX_BLOCK_TIME constant fills the third parent argument,
		// so callers give only the queue length and buffer size.
		super(qLen ,bufSize, DEFAULT_OP_QUEUE_MAX_BLOCK_TIME);
	}
	public ExKetamaConnectionFactory(final int qLen , final int bufSize ,long operationTimeout){
		super(qLen ,bufSize, DEFAULT_OP_QUEUE_MAX_BLOCK_TIME);
		// Only this constructor or the setter moves the timeout off 1000L.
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
