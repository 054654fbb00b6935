/*
 * Maps a content-type string to one of three shared handler instances, falling back to the legacy
 * mcpack handler for any type not in the map.
 */
package com.baidu.bjf.remoting.mcpack.server;

import java.util.Map;
import java.util.TreeMap;

public class HandlerFactory {

	static final RpcHandler json = new JsonRpcHandler();

	static final RpcHandler mcpack = new McpackRpcHandler();

	static final RpcHandler mcpackLegacy = new McpackLegacyRpcHandler();

	static final Map<String, RpcHandler> handlerMap = new TreeMap<String, RpcHandler>();

	static {
		handlerMap.put("application/baidu.json-rpc", json);
		handlerMap.put("application/baidu.mcpacklegacy-rpc", mcpackLegacy);
		handlerMap.put("application/baidu.mcpack-rpc", mcpack);
	}

	public RpcHandler getProtocolHandler(String type) {
		// Matching is exact and case-sensitive; for example "application/baidu.json-rpc;
		// charset=utf-8" gets the legacy handler.
		RpcHandler handler = handlerMap.get(type);
		if (handler != null) {
			return handler;
		} else {
			return mcpackLegacy;
		}
	}

}
