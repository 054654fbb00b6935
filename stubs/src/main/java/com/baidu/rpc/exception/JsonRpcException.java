/*
 * Stand-in for the outside RPC library's JsonRpcException (outside code that cannot be had): the
 * base of the JSON-RPC 2.0 errors, each with its error code.
 */
package com.baidu.rpc.exception;

/**
 * A JSON-RPC 2.0 error. Unchecked, so that a client proxy can throw it from any method.
 */
public abstract class JsonRpcException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected JsonRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    protected JsonRpcException(Throwable cause) {
        super(cause);
    }

    /**
     * @return the JSON-RPC 2.0 error code
     */
    public abstract int errorCode();
}
