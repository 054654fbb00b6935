/*
 * Stand-in for the outside RPC library's RpcProxyBase (outside code that cannot be had): the client
 * side of one JSON-RPC 2.0 call, sent as an HTTP POST through HttpURLConnection.
 */
package com.baidu.rpc.client;

import com.baidu.rpc.Processor;
import com.baidu.rpc.exception.ExceptionHandler;
import com.baidu.rpc.exception.ParseErrorException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends a method call as <code>{"jsonrpc":"2.0","method","params":[...],"id"}</code> to the URL,
 * in the content type and processor of the subclass, and turns the reply into the method's
 * result or throws the JSON-RPC error it carries.
 */
public abstract class RpcProxyBase implements InvocationHandler {

    /** Converts arguments and results; keeps nulls. */
    protected static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .serializeSpecialFloatingPointValues().create();

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private static final int ERROR_STATUS = 400;

    private final String url;

    private final String encoding;

    private final ExceptionHandler exceptionHandler;

    /** in milliseconds, 0 waits without end */
    private int readTimeout;

    /** in milliseconds, 0 waits without end */
    private int connectTimeout;

    /**
     * @param url the URL the calls are posted to
     * @param encoding the character encoding of request and reply
     * @param exceptionHandler turns error objects into exceptions
     */
    protected RpcProxyBase(String url, String encoding, ExceptionHandler exceptionHandler) {
        this.url = url;
        this.encoding = encoding;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * @return the content type that picks the server's handler
     */
    protected abstract String getContentType();

    /**
     * @return the processor of that content type
     */
    protected abstract Processor getProcessor();

    /**
     * @param method the called method
     * @param args its arguments, may be null
     * @return the request object
     */
    protected JsonObject makeRequest(Method method, Object[] args) {
        JsonArray params = new JsonArray();
        if (args != null) {
            for (Object arg : args) {
                params.add(gson.toJsonTree(arg));
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("method", method.getName());
        request.add("params", params);
        request.addProperty("id", NEXT_ID.incrementAndGet());
        return request;
    }

    /**
     * Called before the request is written, e.g. to add headers.
     * 
     * @param connection the open connection
     */
    protected void prepareConnection(HttpURLConnection connection) {
    }

    /**
     * The body of an error status is read as well: a JSON-RPC error in it is thrown as its
     * exception, anything else as an IOException.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        byte[] body = getProcessor().serialize(encoding, makeRequest(method, args));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("Content-Type", getContentType() + "; charset=" + encoding);
        prepareConnection(connection);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }

        int status = connection.getResponseCode();
        InputStream in = status < ERROR_STATUS ? connection.getInputStream() : connection.getErrorStream();
        JsonElement reply = null;
        try {
            reply = getProcessor().deserialize(encoding, read(in));
        } catch (ParseErrorException e) {
            if (status < ERROR_STATUS) {
                throw e;
            }
        }
        if (reply != null && reply.isJsonObject()) {
            JsonElement error = reply.getAsJsonObject().get("error");
            if (error != null && !error.isJsonNull()) {
                throw exceptionHandler.deserialize(error);
            }
        }
        if (status >= ERROR_STATUS) {
            throw new IOException("HTTP status " + status + " from " + url);
        }
        if (method.getReturnType() == void.class) {
            return null;
        }
        return gson.fromJson(reply.getAsJsonObject().get("result"), method.getGenericReturnType());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * @param readTimeout in milliseconds, 0 waits without end
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * @param connectTimeout in milliseconds, 0 waits without end
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
