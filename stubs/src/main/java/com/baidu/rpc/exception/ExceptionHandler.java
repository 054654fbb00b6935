/*
 * Stand-in for the outside RPC library's ExceptionHandler (outside code that cannot be had): turns a
 * JSON-RPC error into the "error" member of a reply and back.
 */
package com.baidu.rpc.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Converts between {@link JsonRpcException}s and JSON-RPC 2.0 error objects
 * <code>{"code": ..., "message": ...}</code>.
 */
public class ExceptionHandler {

    /**
     * @param error the error
     * @return its error object
     */
    public JsonElement serialize(JsonRpcException error) {
        JsonObject json = new JsonObject();
        json.addProperty("code", error.errorCode());
        json.addProperty("message", error.getMessage());
        return json;
    }

    /**
     * A code out of the JSON-RPC 2.0 list (e.g. another server error code) gives a
     * {@link ServerErrorException}.
     * 
     * @param json an error object
     * @return the exception of its code, with its message
     */
    public JsonRpcException deserialize(JsonElement json) {
        JsonObject error = json.getAsJsonObject();
        int code = error.get("code").getAsInt();
        JsonElement messageElement = error.get("message");
        String message = messageElement == null || messageElement.isJsonNull() ? null : messageElement.getAsString();
        switch (code) {
        case -32700:
            return new ParseErrorException(message, null);
        case -32600:
            return new InvalidRequestException(message, null);
        case -32601:
            return new MethodNotFoundException(message, null);
        case -32602:
            return new InvalidParamException(message, null);
        case -32603:
            return new InternalErrorException(message, null);
        default:
            return new ServerErrorException(message, null);
        }
    }
}
