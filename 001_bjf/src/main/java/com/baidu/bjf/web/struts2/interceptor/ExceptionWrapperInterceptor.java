/*
 * Wraps the rest of the interceptor chain so that an exception thrown by the action or by a later
 * interceptor is logged, its message is added as an action error, and the "error" result is
 * returned instead of the exception propagating.
 */
package com.baidu.bjf.web.struts2.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.StaticParametersInterceptor;

import org.apache.log4j.Logger;

/**
 * 包含异常的interceptor
 * @description 将action的异常转到 actionError中输出,好处是展示错误不需要定到自己的页面上，
 * 缺点是不能自由控制展示，只有msg能展示出来
 *
 */
public class ExceptionWrapperInterceptor extends StaticParametersInterceptor {
    private static final Logger LOGGER = Logger.getLogger(ExceptionWrapperInterceptor.class);
    private static final long serialVersionUID = -4439965003314076161L;

    /*
     * (non-Javadoc)
     * @see
     * com.opensymphony.xwork2.interceptor.AbstractInterceptor#intercept(com.opensymphony.xwork2.ActionInvocation)
     */
    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        // The cast runs before invoking, so an action that is not an ActionSupport throws
        // ClassCastException here and never runs. Because intercept is overridden without calling
        // super, the inherited static-parameter handling does not run.
        ActionSupport action = (ActionSupport) invocation.getAction();
        try {
            return invocation.invoke();
        } catch (Exception e) {
            action.addActionError(e.getMessage());
            LOGGER.error(e.getMessage(), e);
            return "error";
        }
    }
}
