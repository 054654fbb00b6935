/*
 * Lets the intercepted call proceed and returns its result upper-cased, so the result must be a
 * non-null String.
 */
package com.baidu.bjf.remoting.rmi.annotation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class UpperCaseInterceptor implements MethodInterceptor {

    public Object invoke(MethodInvocation invocation) throws Throwable {
        return ((String) invocation.proceed()).toUpperCase();
    }
}
