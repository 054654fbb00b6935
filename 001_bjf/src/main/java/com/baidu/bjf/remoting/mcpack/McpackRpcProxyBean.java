package com.baidu.bjf.remoting.mcpack;

import com.baidu.rpc.McpackProcessor;
import com.baidu.rpc.Processor;
import com.baidu.rpc.client.RpcProxyBase;
import com.baidu.rpc.exception.ExceptionHandler;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * Client of one remote call in the content type <code>application/baidu.mcpack-rpc</code>. It sends
 * the attributes of the {@link org.springframework.remoting.support.RemoteInvocation} as the
 * request's extraParams and, with autoWrapClass, the simple name of the called interface in the
 * {@link Constants#REQUEST_CLASS_NAME} header, which the server reads for the generic URL
 * {@link Constants#GENERIC_MCPACK_REQUEST_URL}.
 */
public class McpackRpcProxyBean extends RpcProxyBase {

    /** content type of the mcpack handler. */
    private static final String CONTENT_TYPE = "application/baidu.mcpack-rpc";

    private static final Processor PROCESSOR = new McpackProcessor();

    /** the invocation's attributes, may be null. */
    private Map params;

    /** simple name of the called interface. */
    private String clazzName;

    /** if the class name is sent. */
    private boolean autoWrapClass = true;

    /**
     * @param url the service URL
     * @param encoding the character encoding of request and reply
     * @param exceptionHandler turns error objects into exceptions
     */
    public McpackRpcProxyBean(String url, String encoding, ExceptionHandler exceptionHandler) {
        super(url, encoding, exceptionHandler);
    }

    /** {@inheritDoc} */
    @Override
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    /** {@inheritDoc} */
    @Override
    protected Processor getProcessor() {
        return PROCESSOR;
    }

    /**
     * Adds the params as extraParams, each value as its string.
     */
    @Override
    protected JsonObject makeRequest(Method method, Object[] args) {
        JsonObject request = super.makeRequest(method, args);
        if (params != null) {
            JsonObject extraParams = new JsonObject();
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                extraParams.addProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            request.add("extraParams", extraParams);
        }
        return request;
    }

    /** {@inheritDoc} */
    @Override
    protected void prepareConnection(HttpURLConnection connection) {
        if (autoWrapClass && clazzName != null) {
            connection.setRequestProperty(Constants.REQUEST_CLASS_NAME, clazzName);
        }
    }

    /**
     * @param params the invocation's attributes
     */
    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * @param clazzName simple name of the called interface
     */
    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    /**
     * @param autoWrapClass if the class name is sent
     */
    public void setAutoWrapClass(boolean autoWrapClass) {
        this.autoWrapClass = autoWrapClass;
    }
}
