package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.rpc.client.JsonRpcProxy;
import com.baidu.rpc.client.RpcProxyBase;
import com.baidu.rpc.exception.ExceptionHandler;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.DefaultRemoteInvocationFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;
import org.springframework.remoting.support.UrlBasedRemoteAccessor;

/**
 * <p>
 * Interceptor for accessing an Mcpack endpoint.
 * Uses <code>McpackRpcProxyBean</code>, or a <code>JsonRpcProxy</code>
 * when mcpack is disabled.
 * </p>
 * <p>
 * Exposes the service interface of the accessed endpoint.
 * The service URL is the URL of the service.
 * The interface must match the interface implemented by the server.
 * </p>
 * <p>
 * The attributes of the
 * {@link org.springframework.remoting.support.RemoteInvocation}
 * are passed to the proxy as parameters.
 * By default, a DefaultRemoteInvocationFactory is used.
 * Alternative implementations can add additional invocation attributes, using
 * custom subclasses of RemoteInvocation; the RemoteInvocationFactory
 * interface is the corresponding extension point.
 * </p>
 * 
 */
public class McpackClientInterceptor extends UrlBasedRemoteAccessor implements MethodInterceptor {

    /** remoteInvocationFactory. */
    private RemoteInvocationFactory remoteInvocationFactory = new DefaultRemoteInvocationFactory();

    /** Encoding. */
    private String encoding = "UTF-8";

    /** whether mcpack is used instead of JSON-RPC. */
    private boolean enableMcpack = true;

    /** interceptor notified around remote invocations. */
    private RemoteInvocationInterceptor interceptor;

    /** if autoWrapClass. */
    private boolean autoWrapClass = true;

    /**
     * boolean
     * 
     * @param autoWrapClass the autoWrapClass to set
     */
    public void setAutoWrapClass(boolean autoWrapClass) {
        this.autoWrapClass = autoWrapClass;
    }

    /**
     * RemoteInvocationInterceptor
     * 
     * @return the interceptor
     */
    protected RemoteInvocationInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * 设置拦截器
     * 
     * @param interceptor the interceptor to set
     */
    public void setInterceptor(RemoteInvocationInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 编码名称
     * 
     * @return the encoding
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * 编码名称
     * 
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Set the RemoteInvocationFactory to use for this accessor.
     * Default is a {@link DefaultRemoteInvocationFactory}.
     */
    public void setRemoteInvocationFactory(RemoteInvocationFactory remoteInvocationFactory) {
        this.remoteInvocationFactory = (remoteInvocationFactory != null
            ? remoteInvocationFactory : new DefaultRemoteInvocationFactory());
    }

    /**
     * Return the RemoteInvocationFactory used by this accessor.
     */
    public RemoteInvocationFactory getRemoteInvocationFactory() {
        return remoteInvocationFactory;
    }

    /**
     * Return the method name corresponding to a method invocation.
     * 
     * @param invocation method invocation.
     * @return methodName
     */
    protected String getMethodName(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        String methodName = method.getName();
        return methodName;
    }

    /**
     * Return the Clazz Name corresponding to a method invocation.
     * 
     * @param invocation method invocation.
     * @return clazzName
     */
    protected String getClassName(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        String methodName = getMethodName(invocation);
        String clazzName;
        if (!(methodName.equals("beginTransaction") || methodName.equals("commit") || methodName.equals("rollback"))
            || !method.getDeclaringClass().equals(TransactionManager.class)) {
            clazzName = method.getDeclaringClass().getSimpleName();
        } else {
            clazzName = (String) invocation.getArguments()[0];
        }
        return clazzName;
    }

    /**
     * Create a new McpackRpcProxyBean for the configured service URL.
     * 
     * @param invocation
     *            the current MethodInvocation
     * @param ri
     *            the RemoteInvocation created for it, whose attributes are sent
     */
    protected com.baidu.rpc.client.RpcProxyBase createMcpackRpcProxyBean(MethodInvocation invocation,
            RemoteInvocation ri) {
        Object o;
        if (enableMcpack) {
            McpackRpcProxyBean rpcProxyBase = new McpackRpcProxyBean(getServiceUrl(), encoding, new ExceptionHandler());
            rpcProxyBase.setAutoWrapClass(autoWrapClass);
            rpcProxyBase.setParams(ri.getAttributes());
            String clazzName = getClassName(invocation);
            rpcProxyBase.setClazzName(clazzName);
            o = rpcProxyBase;
        } else {
            o = new JsonRpcProxy(this.getServiceUrl(), encoding, new ExceptionHandler());
        }

        return (RpcProxyBase) o;
    }

    /**
     * 
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        RemoteInvocation ri = this.remoteInvocationFactory.createRemoteInvocation(invocation);
        if (getInterceptor() != null) {
            getInterceptor().onCreateRemoteInvocation(ri, getServiceUrl());
        }
        RpcProxyBase rpcProxyBase = createMcpackRpcProxyBean(invocation, ri);
        Method method = invocation.getMethod();
        if (getInterceptor() != null) {
            getInterceptor().beginInvoke(invocation, getServiceUrl());
        }
        Object result = null;
        long timetook = System.currentTimeMillis();
        try {
            result = rpcProxyBase.invoke(invocation.getThis(), method, ri.getArguments());

            if (getInterceptor() == null) {
                return result;
            }
            timetook = System.currentTimeMillis() - timetook;
            return getInterceptor().invokeAfterReturning(invocation, timetook, result, getServiceUrl());
        } catch (Throwable e) {
            if (getInterceptor() != null) {
                timetook = System.currentTimeMillis() - timetook;
                getInterceptor().invokeAfterThrowing(invocation, timetook, e, getServiceUrl());
            }
            throw e;
        }
    }

    /**
     * set enable mcpack.
     * 
     * @param enableMcpack mcpack invoke.
     */
    public void setEnableMcpack(boolean enableMcpack) {
        this.enableMcpack = enableMcpack;
    }
}
