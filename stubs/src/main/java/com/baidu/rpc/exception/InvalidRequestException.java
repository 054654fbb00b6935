/*
 * Stand-in for the outside RPC library's InvalidRequestException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32600, "Invalid Request".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32600: the JSON is no valid request, or the call is refused.
 */
public class InvalidRequestException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException() {
        super("Invalid Request", null);
    }

    public InvalidRequestException(Throwable cause) {
        super(cause);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32600;
    }
}
