/*
 * Runs an incoming remote invocation through Spring's default reflective executor and reports to
 * an optional RemoteInvocationExecutorInterceptor. The interceptor is told before the call. After
 * the call it gets the elapsed time and either the result, and its return value becomes the
 * response, or the failure. The three checked reflection exceptions are rethrown unchanged, and
 * any other exception is wrapped in a RuntimeException.
 */
package com.baidu.bjf.remoting.support;

import java.lang.reflect.InvocationTargetException;

import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * invoke the incoming remote invocation by Interceptor
 */
public class SmartRemoteInvocationExecutor extends DefaultRemoteInvocationExecutor {

    private RemoteInvocationExecutorInterceptor interceptor;

    @Override
    public Object invoke(RemoteInvocation ri, Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        if (getInterceptor() != null) {
            getInterceptor().beginInvoke(ri, targetObject);
        }
        // Holds the start timestamp, not a duration, until super.invoke returns. The catch blocks
        // pass this start value to onInvokeFailed, which turns it into elapsed time. For example,
        // a call started at 1000 that fails at 1250 reports 250.
        long timetook = System.currentTimeMillis();
        try {
            Object result = super.invoke(ri, targetObject);
            timetook = System.currentTimeMillis() - timetook;
            // When an interceptor is set, whatever invokeAfterReturning returns is sent back
            // instead of the raw result.
            return getInterceptor() == null ? result : getInterceptor().invokeAfterReturning(ri, targetObject, timetook,
                    result);
        } catch (NoSuchMethodException e) {
            onInvokeFailed(ri, targetObject, timetook, interceptor, e);
            throw e;
        } catch (IllegalAccessException e) {
            onInvokeFailed(ri, targetObject, timetook, interceptor, e);
            throw e;
        } catch (InvocationTargetException e) {
            onInvokeFailed(ri, targetObject, timetook, interceptor, e);
            throw e;
        } catch (Exception e) {
            onInvokeFailed(ri, targetObject, timetook, interceptor, e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected RemoteInvocationExecutorInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(RemoteInvocationExecutorInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    protected void onInvokeFailed(final RemoteInvocation ri, final Object targetObject, long timetook,
            RemoteInvocationExecutorInterceptor interceptor, Throwable t) {
        // The parameter arrives as the start timestamp and is reassigned here to elapsed
        // milliseconds. The caller's variable is not changed.
        timetook = System.currentTimeMillis() - timetook;
        if (interceptor != null)
            interceptor.invokeAfterThrowing(ri, targetObject, timetook, t);
    }

}
