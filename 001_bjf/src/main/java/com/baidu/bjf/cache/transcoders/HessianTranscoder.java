/*
 * Writes values with Hessian2Output and sets the SERIALIZED bit, adding COMPRESSED only when
 * compression helped. decode looks only at the COMPRESSED bit to choose whether to decompress
 * before reading with Hessian2Input, so the flag bits are the only record of how the bytes were
 * stored.
 */
package com.baidu.bjf.cache.transcoders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.spy.memcached.CachedData;
import net.spy.memcached.transcoders.BaseSerializingTranscoder;
import net.spy.memcached.transcoders.Transcoder;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

/**
 * Stores values in Hessian 2 form. Values longer than the compression threshold are compressed
 * when that makes them smaller.
 */
public class HessianTranscoder extends BaseSerializingTranscoder implements
		Transcoder<Object> {

	/**
	 * Flag of a value written by this transcoder.
	 */
	static final int SERIALIZED = 1;

	/**
	 * Flag of a compressed value.
	 */
	static final int COMPRESSED = 2;

	public HessianTranscoder() {
		// The largest size CachedData accepts becomes the limit that getMaxSize reports.
		super(CachedData.MAX_SIZE);
	}

	public CachedData encode(Object o) {
		byte[] data;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Hessian2Output out = new Hessian2Output(bytes);
			out.writeObject(o);
			// Closing before toByteArray makes sure Hessian's buffered output has reached the byte
			// stream.
			out.close();
			data = bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("Non-serializable object", e);
		}
		int flags = SERIALIZED;
		if (data.length > compressionThreshold) {
			byte[] compressed = compress(data);
			// Compressed bytes are kept only when shorter; data that compresses to more bytes than
			// it had is stored raw without COMPRESSED.
			if (compressed.length < data.length) {
				data = compressed;
				flags |= COMPRESSED;
			}
		}
		return new CachedData(flags, data, getMaxSize());
	}

	public Object decode(CachedData d) {
		byte[] data = d.getData();
		if ((d.getFlags() & COMPRESSED) != 0) {
			data = decompress(data);
		}
		try {
			Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(data));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (IOException e) {
			// The logged length is that of the decompressed bytes, and a read failure gives null.
			getLogger().warn("Caught IOException decoding %d bytes of data",
					data.length, e);
			return null;
		}
	}
}
