/*
 * Handles the plain JSON wire format by passing byte conversion to one shared JsonProcessor;
 * request dispatch and reply building come from JsonRpcHandlerBase.
 */
package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.rpc.JsonProcessor;
import com.baidu.rpc.Processor;
import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.JsonElement;

public class JsonRpcHandler extends JsonRpcHandlerBase {

	static final Processor processor = new JsonProcessor();

	@Override
	protected JsonElement deserialize(String encoding, byte[] req)
			throws ParseErrorException {
		return processor.deserialize(encoding, req);
	}

	@Override
	protected byte[] serialize(String encoding, JsonElement res)
			throws ParseErrorException {
		return processor.serialize(encoding, res);
	}

}
