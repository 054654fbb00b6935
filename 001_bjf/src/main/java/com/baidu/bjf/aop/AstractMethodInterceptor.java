package com.baidu.bjf.aop;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.util.ReflectionUtils;

/**
 * Base of method interceptors that call the intercepted method on a target object of their own.
 * 
 */
public abstract class AstractMethodInterceptor implements MethodInterceptor {

    /**
     * Finds the public method of the target's class with the name and parameter types of the
     * invoked method.
     * 
     * @param target the object the call is made on
     * @param mi the intercepted invocation
     * @return the target's method, made accessible
     * @throws NoSuchMethodException if the target's class has no such public method
     */
    protected Method getMethod(Object target, MethodInvocation mi) throws NoSuchMethodException {
        Method invoked = mi.getMethod();
        Method method = target.getClass().getMethod(invoked.getName(), invoked.getParameterTypes());
        ReflectionUtils.makeAccessible(method);
        return method;
    }
}
