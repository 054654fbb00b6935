/*
 * Marks invocations on their way out and notes them on arrival. The client-side hook adds a
 * "trace" attribute naming the method. The server-side hook appends the value it reads from that
 * attribute to a shared list that tests can inspect. The remaining callbacks pass results through
 * unchanged or do nothing.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.remoting.support.RemoteInvocationExecutorInterceptor;
import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;

import java.util.List;
import java.util.Vector;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * On the client, stamps each invocation with a "trace" attribute; on the server, records the
 * stamp it receives.
 */
public class Recorder implements RemoteInvocationInterceptor, RemoteInvocationExecutorInterceptor {

    /**
     * A Vector, so additions made on serving threads are synchronized. It is static and never
     * cleared here, so entries pile up across every test in the JVM.
     */
    public static final List<String> HEARD = new Vector<String>();

    public RemoteInvocation onCreateRemoteInvocation(RemoteInvocation ri, String serviceUrl) {
        // For example, a call to greet carries "trace of greet", and the server-side hook then
        // records "served trace of greet".
        ri.addAttribute("trace", "trace of " + ri.getMethodName());
        return ri;
    }

    public void beginInvoke(RemoteInvocation ri, Object targetObject) {
        HEARD.add("served " + ri.getAttribute("trace"));
    }

    public void beginInvoke(MethodInvocation methodInvocation, String serviceUrl) {
    }

    public Object invokeAfterReturning(MethodInvocation methodInvocation, long spent, Object result,
            String serviceUrl) {
        return result;
    }

    public void invokeAfterThrowing(MethodInvocation methodInvocation, long spent, Throwable t, String serviceUrl) {
    }

    public Object invokeAfterReturning(RemoteInvocation ri, Object targetObject, long timetook, Object result) {
        return result;
    }

    public void invokeAfterThrowing(RemoteInvocation ri, Object targetObject, long timetook, Throwable t) {
    }
}
