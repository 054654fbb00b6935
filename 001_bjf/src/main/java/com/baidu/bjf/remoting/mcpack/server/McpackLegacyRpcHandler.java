/*
 * Handles the legacy mcpack wire format, which HandlerFactory also uses as its fallback for
 * unlisted content types, by passing byte conversion to one shared McpackLegacyProcessor; dispatch
 * comes from JsonRpcHandlerBase.
 */
package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.rpc.McpackLegacyProcessor;
import com.baidu.rpc.Processor;
import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.JsonElement;

public class McpackLegacyRpcHandler extends JsonRpcHandlerBase {

	static final Processor processor = new McpackLegacyProcessor();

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
