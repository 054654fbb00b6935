/*
 * Callback used when a @FromJSON parameter fails to parse; it replaces the field error the
 * interceptor would otherwise add.
 */
package com.baidu.bjf.web.struts2.interceptor;

import com.google.gson.JsonParseException;

/**
 * JSON参数转换失败时的处理接口，通过JsonAwareParametersInterceptor的jsonParseErrorHandlerClass配置，
 * 某个字段json解析失败时交给parseFailed处理
 *
 */
public interface JsonParameterParseExceptionHandler {
    void parseFailed(Object action, String key, final String failedJson, JsonParseException e);
}
