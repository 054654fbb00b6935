package com.baidu.bjf.beans.proxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * Creates a cglib subclass proxy of a bean's class whose calls all go to a
 * {@link ProxyMethodInterceptor}, together with the original bean.
 * 
 */
public class CGlibProxyFactory implements MethodInterceptor {

    private final Object bean;

    private final ProxyMethodInterceptor callback;

    /**
     * @param bean the bean whose class is subclassed; it is handed to the callback on each call
     * @param callback receives every call on the proxy
     */
    public CGlibProxyFactory(Object bean, ProxyMethodInterceptor callback) {
        this.bean = bean;
        this.callback = callback;
    }

    /**
     * Creates a new proxy through the no-argument constructor of the bean's class.
     * 
     * @return the proxy
     */
    public Object createProxyIntance() {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(bean.getClass());
        enhancer.setCallback(this);
        return enhancer.create();
    }

    public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
        return callback.intercept(obj, method, args, proxy, bean);
    }
}
