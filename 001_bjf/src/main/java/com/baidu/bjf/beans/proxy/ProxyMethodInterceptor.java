/*
 * Callback contract for the CGLIB proxies: isMatchProxy decides whether this interceptor handles a
 * call, and intercept produces that call's result.
 */
package com.baidu.bjf.beans.proxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodProxy;

/**
 * interceptor for proxy method
 *
 */
public interface ProxyMethodInterceptor {
    
    public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy, final Object proxiedObject) throws Throwable;
    
    public boolean isMatchProxy(final Method method, final Object[] args, final Object proxiedObject);
    
}
