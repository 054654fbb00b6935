/*
 * Stand-in for the outside RPC library's Processor (outside code that cannot be had): turns the
 * bytes of a request or reply into a JSON tree and back, in a given character encoding.
 */
package com.baidu.rpc;

import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.JsonElement;

/**
 * Converts between wire bytes and JSON trees.
 */
public interface Processor {

    /**
     * @param encoding the character encoding of the bytes
     * @param bytes the bytes read from the wire
     * @return the JSON tree they carry
     * @throws ParseErrorException when the bytes carry no JSON tree
     */
    JsonElement deserialize(String encoding, byte[] bytes) throws ParseErrorException;

    /**
     * @param encoding the character encoding of the bytes
     * @param json the JSON tree to send
     * @return the bytes to write to the wire
     */
    byte[] serialize(String encoding, JsonElement json);
}
