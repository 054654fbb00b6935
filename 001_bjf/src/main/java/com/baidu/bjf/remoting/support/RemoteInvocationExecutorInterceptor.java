/*
 * Server-side hooks around running a remote invocation. They are called before the target runs,
 * then after it returns, with a result they may replace, or after it throws.
 */
package com.baidu.bjf.remoting.support;

import org.springframework.remoting.support.RemoteInvocation;

public interface RemoteInvocationExecutorInterceptor {

    void beginInvoke(final RemoteInvocation ri, final Object targetObject);

    Object invokeAfterReturning(final RemoteInvocation ri, final Object targetObject, long timetook, final Object result);

    void invokeAfterThrowing(final RemoteInvocation ri, final Object targetObject, long timetook, final Throwable t);
}
