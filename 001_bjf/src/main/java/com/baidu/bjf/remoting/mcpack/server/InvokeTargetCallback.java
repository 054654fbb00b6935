/*
 * Resolves the exporter that should serve a request URL.
 */
package com.baidu.bjf.remoting.mcpack.server;

public interface InvokeTargetCallback {

	public RpcExporter getTarget(String url);
}
