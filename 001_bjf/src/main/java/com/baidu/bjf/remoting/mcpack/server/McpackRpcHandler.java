/*
 * Handles the mcpack wire format by passing byte conversion to one shared McpackProcessor, with
 * dispatch and reply building inherited from JsonRpcHandlerBase.
 */
package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.rpc.McpackProcessor;
import com.baidu.rpc.Processor;
import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class McpackRpcHandler extends JsonRpcHandlerBase {

	static final Processor processor = new McpackProcessor();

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

	/**
	 * Standalone check that serializes a one-field JSON object with a fresh processor, apart from
	 * the server path.
	 */
	public static void main(String[] args) {
		Processor processor = new McpackProcessor();
		JsonObject json = new JsonObject();
		json.addProperty("hello", "world");
		byte[] bytes = processor.serialize("utf-8", json);
		System.out.println(bytes);
	}

}
