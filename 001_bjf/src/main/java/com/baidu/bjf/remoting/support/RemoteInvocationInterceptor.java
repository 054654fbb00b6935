package com.baidu.bjf.remoting.support;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * RemoteInvocation拦截器
 */
public interface RemoteInvocationInterceptor {

    /**
     * aop开始之前，进行一些操作
     * 
     * @param methodInvocation
     * @param proxyInterfaceName
     */
    void beginInvoke(final MethodInvocation methodInvocation, String proxyInterfaceName);

    /**
     * 方法调用成功
     * @param methodInvocation
     * @param spent
     * @param result
     * @param proxyInterfaceName
     */
    Object invokeAfterReturning(final MethodInvocation methodInvocation, long spent, final Object result,
            String proxyInterfaceName);

    /**
     * 方法调用失败
     * @param methodInvocation
     * @param spent
     * @param t
     * @param proxyInterfaceName
     */
    void invokeAfterThrowing(final MethodInvocation methodInvocation, long spent, final Throwable t,
            String proxyInterfaceName);

    /**
     * RemoteInvocation 创建完毕，可以操作RemoteInvocation的attribute属性
     * @param ri
     * @param proxyInterfaceName
     */
    RemoteInvocation onCreateRemoteInvocation(RemoteInvocation ri, String proxyInterfaceName);
}
