/*
 * Contract for a protocol handler that fills a request's response in place.
 */
package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.rpc.exception.JsonRpcException;

public interface RpcHandler {

	public void service(RpcRequest parameterObject) throws JsonRpcException;

}
