/*
 * Process-wide singleton that gives each bean name one CGLIB proxy and keeps a set of interceptors
 * per name, acting itself as the callback of every proxy it creates. addProxyBean creates the
 * proxy on the first call for a name. Later calls only add the interceptor and return the existing
 * proxy. intercept dispatches each call to the first interceptor that claims it, or else to the
 * superclass method.
 */
package com.baidu.bjf.beans.proxy;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.cglib.proxy.MethodProxy;

/**
 * Delegate for the proxy object and its interceptor, could be add any interceptor which match 
 * proxy for the object.
 * 
 *
 */
public class ProxyBeansHolder implements ProxyMethodInterceptor {
    
    /**
     * Sets rely on equals/hashCode, so adding an equal interceptor twice keeps one.
     */
    private Map<String, Set<ProxyMethodInterceptor>> proxyInterceptorMap = new ConcurrentHashMap<String, Set<ProxyMethodInterceptor>>();
    
    private Map<String, Object> proxyMap = new ConcurrentHashMap<String, Object>();
    
    private static final ProxyBeansHolder INSTANCE = new ProxyBeansHolder();
    
    private ProxyBeansHolder() {
        
    }
    
    public static ProxyBeansHolder getInstance() {
        return INSTANCE;
    }
    
    /**
     * create a singleton proxy for bean and maintain all interceptor for the bean
     * @param beanName
     * @param bean
     * @param interceptor
     * @return
     */
    public Object addProxyBean(String beanName, Object bean, ProxyMethodInterceptor interceptor) {
        // A later call for the same name ignores its bean argument, so the proxy wraps the first
        // bean registered under that name.
        if(proxyMap.containsKey(beanName)) {
            addProxyForBean(beanName, interceptor);
            return proxyMap.get(beanName);
        } else {
            CGlibProxyFactory proxyFactory = new CGlibProxyFactory(bean, this);
            Object o = proxyFactory.createProxyIntance();
            proxyMap.put(beanName, o);
            addProxyForBean(beanName, interceptor);
            return o;            
        }
    }
    
    protected void addProxyForBean(String beanName, ProxyMethodInterceptor interceptor) {
        Set<ProxyMethodInterceptor> interceptors = proxyInterceptorMap.get(beanName);
        if(interceptors == null) {
            interceptors = new HashSet<ProxyMethodInterceptor>();
        }
        interceptors.add(interceptor);
        proxyInterceptorMap.put(beanName, interceptors);
    }
    
    public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy, final Object proxiedObject) throws Throwable {
        Set<Map.Entry<String, Set<ProxyMethodInterceptor>>> set = proxyInterceptorMap.entrySet();
        // Scans the interceptors of all bean names, not only the bean being called; neither map
        // nor set order is defined, so when several interceptors match, which one runs is
        // unspecified.
        for(Map.Entry<String, Set<ProxyMethodInterceptor>> entry : set) {
            Set<ProxyMethodInterceptor> value = entry.getValue();
            if(value == null) {
                continue;
            }
            for(ProxyMethodInterceptor interceptor : value) {
                if(interceptor.isMatchProxy(method, args, proxiedObject)) {
                    return interceptor.intercept(obj, method, args, proxy, proxiedObject);
                }
            }
        }
        Object result = null;
        // Without a match the call runs the superclass implementation of the proxy class.
        result = proxy.invokeSuper(obj, args);
        return result;
    }

    @Override
    public boolean isMatchProxy(final Method method, final Object[] args, final Object proxiedObject){
        return true;
    }
    
}
