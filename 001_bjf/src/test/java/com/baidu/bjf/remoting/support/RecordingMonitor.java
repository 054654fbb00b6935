/*
 * Server-side hook for served calls. Each callback appends one entry to a shared list. The return
 * callback also keeps the call's measured time, so a test can see that a successful call was
 * timed.
 */
package com.baidu.bjf.remoting.support;

import java.util.List;
import java.util.Vector;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * Records "begin|return|throw methodName" of each served call.
 */
public class RecordingMonitor implements RemoteInvocationExecutorInterceptor {

    /**
     * A Vector, because server threads add to it while the test thread reads it; tests compare it
     * by equals with a plain list.
     */
    public final List<String> heard = new Vector<String>();

    /**
     * Stays -1 until a call returns, so any non-negative value shows invokeAfterReturning ran.
     */
    public volatile long timeTaken = -1;

    public void beginInvoke(RemoteInvocation ri, Object targetObject) {
        heard.add("begin " + ri.getMethodName());
    }

    public Object invokeAfterReturning(RemoteInvocation ri, Object targetObject, long timetook, Object result) {
        timeTaken = timetook;
        heard.add("return " + ri.getMethodName());
        return result;
    }

    public void invokeAfterThrowing(RemoteInvocation ri, Object targetObject, long timetook, Throwable t) {
        // Records the type of t's cause, not of t. The SSL test expects the target's own exception
        // here, e.g. "throw add IllegalArgumentException", so t must carry a cause.
        heard.add("throw " + ri.getMethodName() + " " + t.getCause().getClass().getSimpleName());
    }
}
