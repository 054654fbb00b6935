/*
 * Stand-in for the outside RPC library's InternalErrorException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32603, "Internal error".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32603: the reply could not be made.
 */
public class InternalErrorException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public InternalErrorException() {
        super("Internal error", null);
    }

    public InternalErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32603;
    }
}
