/*
 * Callable and Runnable that calls a method by name on a target object through Spring's
 * MethodInvoker. Instances come only from forTask, since the constructor is private.
 */
package com.baidu.bjf.scheduling.forkjoin;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.springframework.util.Assert;
import org.springframework.util.MethodInvoker;

public class Task<V extends Serializable> implements Callable<V>, Runnable {

    private MethodInvoker mi = new MethodInvoker();

    public V call() throws Exception {
        return doInvoke();
    }

    @Override
    public void run() {
        try {
            doInvoke();
        } catch (Exception e) {
            // Runnable cannot throw checked exceptions, so failures are rethrown unchecked,
            // keeping the original message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private V doInvoke() throws Exception {
        Assert.notNull(mi, "target object is null");
        // prepare resolves the method from the name and argument types on every call, before
        // invoke runs it.
        mi.prepare();
        return (V) mi.invoke();
    }

    private Task(Object target, String method, Object[] args) {
        mi.setTargetObject(target);
        mi.setTargetMethod(method);
        mi.setArguments(args);
    }

    public static <V extends Serializable> Task<V> forTask(Object target, String method, Object[] args) {
        return new Task<V>(target, method, args);
    }

}
