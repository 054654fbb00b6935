/*
 * Stand-in for the outside RPC library's JsonProcessor (outside code that cannot be had): JSON
 * text in the given character encoding.
 */
package com.baidu.rpc;

import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * Carries a JSON tree as JSON text.
 */
public class JsonProcessor implements Processor {

    /**
     * An unknown encoding, or text that is not JSON, throws {@link ParseErrorException}.
     */
    public JsonElement deserialize(String encoding, byte[] bytes) throws ParseErrorException {
        try {
            return JsonParser.parseString(new String(bytes, Charset.forName(encoding)));
        } catch (JsonParseException e) {
            throw new ParseErrorException(e);
        } catch (IllegalArgumentException e) {
            throw new ParseErrorException(e);
        }
    }

    /**
     * An unknown encoding throws IllegalArgumentException.
     */
    public byte[] serialize(String encoding, JsonElement json) {
        return json.toString().getBytes(Charset.forName(encoding));
    }
}
