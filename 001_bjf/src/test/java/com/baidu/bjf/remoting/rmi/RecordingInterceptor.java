/*
 * Client-side interceptor that tests use to check the order of callbacks around a proxied call.
 * Its stored strings let a test compare the whole sequence at once.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * Records what it hears and appends "!" to each result.
 */
public class RecordingInterceptor implements RemoteInvocationInterceptor {

    /**
     * Not synchronized. One bean instance collects entries from every call through its proxy, in
     * call order.
     */
    public final List<String> heard = new ArrayList<String>();

    public void beginInvoke(MethodInvocation methodInvocation, String proxyInterfaceName) {
        heard.add("begin " + methodInvocation.getMethod().getName());
    }

    public Object invokeAfterReturning(MethodInvocation methodInvocation, long spent, Object result,
            String proxyInterfaceName) {
        // Records only whether the elapsed time is non-negative, so the entry is stable from run
        // to run: "return true".
        heard.add("return " + (spent >= 0));
        // Turns "echo a" into "echo a!". A null result would become "null!".
        return result + "!";
    }

    public void invokeAfterThrowing(MethodInvocation methodInvocation, long spent, Throwable t,
            String proxyInterfaceName) {
        heard.add("throw " + t.getClass().getSimpleName());
    }

    public RemoteInvocation onCreateRemoteInvocation(RemoteInvocation ri, String proxyInterfaceName) {
        // Leaves the invocation unchanged.
        return ri;
    }
}
