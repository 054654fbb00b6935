/*
 * Carries one call through a handler: service, target, executor, bytes, encoding and auth go in;
 * response bytes and HTTP status come back.
 */
package com.baidu.bjf.remoting.mcpack.server;

import org.springframework.remoting.support.RemoteInvocationExecutor;

/**
 * this will be the parameter input and output transform object for rpc
 * 
 */
public class RpcRequest {

	public Class<?> service;
	public Object actor;
	public byte[] request;
	public byte[] response;
	public String encoding;
	/**
	 * Stays 0 unless an error reply sets it; successful replies never set it.
	 */
	public int statusCode;
	public RemoteInvocationExecutor invocationExecutor;
	public String auth;

	public RpcRequest(Class<?> service, Object actor,
			byte[] reqs, String encoding, String auth,
			RemoteInvocationExecutor invocationExecutor) {
		super();
		this.service = service;
		this.actor = actor;
		this.request = reqs;
		this.invocationExecutor = invocationExecutor;
		this.auth = auth;
		if (encoding == null) {
			this.encoding = "utf-8";
		} else {
			this.encoding = encoding.toLowerCase();
		}
	}

}
