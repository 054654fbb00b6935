/*
 * Implements the memcached client's Transcoder contract: encode marshals any value through
 * WireFormatUtils into CachedData with flags 0, and decode unmarshals the stored bytes, so writer
 * and reader must share the same wire format.
 */
package com.baidu.bjf.cache.transcoders;

import com.baidu.bjf.remoting.utils.WireFormatUtils;

import java.io.IOException;

import net.spy.memcached.CachedData;
import net.spy.memcached.transcoders.Transcoder;

import org.apache.log4j.Logger;

/**
 * Stores values as the byte sequence of WireFormatUtils, without compression.
 */
public class ByteSequenceTranscoder implements Transcoder<Object> {

	private static final Logger LOGGER = Logger
			.getLogger(ByteSequenceTranscoder.class);

	/**
	 * False tells the client not to hand decoding to a separate thread.
	 */
	public boolean asyncDecode(CachedData d) {
		return false;
	}

	public CachedData encode(Object o) {
		try {
			return new CachedData(0, WireFormatUtils.marshal(o), getMaxSize());
		} catch (IOException e) {
			throw new IllegalArgumentException("Non-serializable object", e);
		}
	}

	public Object decode(CachedData d) {
		try {
			return WireFormatUtils.unMarshal(d.getData());
		} catch (IOException e) {
			// Read failures are logged and become null instead of an exception.
			LOGGER.warn("Caught IOException decoding " + d.getData().length
					+ " bytes of data", e);
			return null;
		}
	}

	public int getMaxSize() {
		return CachedData.MAX_SIZE;
	}
}
