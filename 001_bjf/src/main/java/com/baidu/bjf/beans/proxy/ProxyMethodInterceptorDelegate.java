/*
 * Wraps an aopalliance MethodInterceptor so it can serve as a ProxyMethodInterceptor. Each call is
 * presented as a MethodInvocation built from the CGLIB arguments and handed to the wrapped
 * interceptor.
 */
package com.baidu.bjf.beans.proxy;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodProxy;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * adapts an aopalliance MethodInterceptor to a ProxyMethodInterceptor on the bean object
 * 
 * 
 */
public class ProxyMethodInterceptorDelegate implements
		ProxyMethodInterceptor {
	
	private final MethodInterceptor interceptor;
	
	public ProxyMethodInterceptorDelegate(MethodInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	public Object intercept(final Object obj, final Method method, final Object[] args,
			final MethodProxy proxy, final Object proxiedObject) throws Throwable {
        MethodInvocation mi = new MethodInvocation() {
            @Override
            public Object[] getArguments() {
                return args;
            }

            @Override
            public AccessibleObject getStaticPart() {
                return method;
            }

            @Override
            public Object getThis() {
                return obj;
            }

            @Override
            public Object proceed() throws Throwable {
                // Runs the superclass implementation of the proxy class, so proceeding reaches the
                // real method without entering the proxy's callback again.
                return proxy.invokeSuper(obj, args);
            }
            
            @Override
            public Method getMethod() {
                return method;
            }
        };
        return interceptor.invoke(mi);
	}

	@Override
	public boolean isMatchProxy(final Method method, final Object[] args, final Object proxiedObject) {
        // Claims every call, so inside ProxyBeansHolder it can take any method, including those of
        // other beans.
        return true;
	}

}
