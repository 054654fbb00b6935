/*
 * Stand-in for the outside RPC library's MethodNotFoundException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32601, "Method not found".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32601: no method of that name and number of parameters.
 */
public class MethodNotFoundException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public MethodNotFoundException() {
        super("Method not found", null);
    }

    public MethodNotFoundException(Throwable cause) {
        super(cause);
    }

    public MethodNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32601;
    }
}
