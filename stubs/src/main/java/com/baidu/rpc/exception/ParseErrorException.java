/*
 * Stand-in for the outside RPC library's ParseErrorException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32700, "Parse error".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32700: the bytes carry no JSON.
 */
public class ParseErrorException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public ParseErrorException(Throwable cause) {
        super(cause);
    }

    public ParseErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32700;
    }
}
