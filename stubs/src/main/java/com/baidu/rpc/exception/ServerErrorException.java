/*
 * Stand-in for the outside RPC library's ServerErrorException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32000, "Server error".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32000: the called method threw.
 */
public class ServerErrorException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public ServerErrorException(Throwable cause) {
        super(cause);
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32000;
    }
}
