/*
 * Stand-in for the outside RPC library's JsonRpcProxy (outside code that cannot be had): the client
 * of the content type application/baidu.json-rpc.
 */
package com.baidu.rpc.client;

import com.baidu.rpc.JsonProcessor;
import com.baidu.rpc.Processor;
import com.baidu.rpc.exception.ExceptionHandler;

/**
 * Sends calls as JSON text.
 */
public class JsonRpcProxy extends RpcProxyBase {

    private static final Processor PROCESSOR = new JsonProcessor();

    /**
     * @param url the URL the calls are posted to
     * @param encoding the character encoding of request and reply
     * @param exceptionHandler turns error objects into exceptions
     */
    public JsonRpcProxy(String url, String encoding, ExceptionHandler exceptionHandler) {
        super(url, encoding, exceptionHandler);
    }

    @Override
    protected String getContentType() {
        return "application/baidu.json-rpc";
    }

    @Override
    protected Processor getProcessor() {
        return PROCESSOR;
    }
}
