/*
 * Given a class name, method name and invocation, supplies the GenericInterface that handles the
 * request, and is told when a request fails.
 */
package com.baidu.bjf.remoting.support.service;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * 代理服务接口，可以进行对Service路由，异常处理
 */
public interface ProxyBeansService {

    GenericInterface getService(final String classname, String methodName, final RemoteInvocation ri);

    void onServiceRequestFailed(final RemoteInvocation ri);

}
