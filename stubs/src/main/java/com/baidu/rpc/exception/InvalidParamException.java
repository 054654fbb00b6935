/*
 * Stand-in for the outside RPC library's InvalidParamException (outside code that cannot be had):
 * the JSON-RPC 2.0 error -32602, "Invalid params".
 */
package com.baidu.rpc.exception;

/**
 * JSON-RPC 2.0 error -32602: the parameters do not fit the method.
 */
public class InvalidParamException extends JsonRpcException {

    private static final long serialVersionUID = 1L;

    public InvalidParamException(Throwable cause) {
        super(cause);
    }

    public InvalidParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public int errorCode() {
        return -32602;
    }
}
