/*
 * Runs one described call on a service through a freshly built proxy, with optional transaction
 * calls around it. invoke needs methodDefination to be set. getTargetObject then wraps
 * targetProxyBean in a GenericProxyFactoryBean proxy for the service interface. When transaction
 * support is on, beginTransaction, the target method and commit run through doInvoke in that
 * order. Each step is a reflective call through Spring's MethodInvoker, looked up on the given
 * interface and run on the proxy.
 */
package com.baidu.bjf.remoting.generic;

import com.baidu.bjf.transaction.TransactionManager;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.springframework.util.MethodInvoker;

/**
 * generic Invoker for server service.
 * <p>
 * <code>
 * {@link GenericMethodDefination} generic = new {@link GenericMethodDefination}();
 * generic.setServiceInterface(Service.class);
 * generic.setArguments(arguments);<br/>
 * {@link GenericInvoker} inv = new {@link GenericInvoker}();
 * inv.setTargetProxyBean(proxyBean);
 * inv.setMethodDefination(generic);<br/>
 * result = inv.invoke();
 * </code>
 * </p>
 */
public class GenericInvoker {

    private static final Logger LOGGER = Logger.getLogger(GenericInvoker.class);

    /**
     * Holds the service interface, method name, arguments and transaction flag; invoke asserts
     * that it has been set.
     */
    private GenericMethodDefination methodDefination;

    /**
     * 配置proxy bean
     */
    private MethodInterceptor targetProxyBean;

    /**
     * @return proxy bean to call
     */
    public MethodInterceptor getRmiProxyFactoryBean() {
        // Returns the interceptor given to setTargetProxyBean; nothing is set under this getter's
        // name.
        return targetProxyBean;
    }

    /**
     * 设置proxy bean
     * @param targetProxyBean targetProxyBean
     */
    public void setTargetProxyBean(MethodInterceptor targetProxyBean) {
        this.targetProxyBean = targetProxyBean;
    }

    /**
     * 获取方法定义
     * @return the methodDefination
     */
    public GenericMethodDefination getMethodDefination() {
        return methodDefination;
    }

    /**
     * 设置方法定义
     * @param methodDefination methodDefination
     */
    public void setMethodDefination(GenericMethodDefination methodDefination) {
        this.methodDefination = methodDefination;
    }

    /**
     * 对server调用方法
     * @return result
     * @throws Exception Exception
     */
    public Object invoke() throws Exception {
        Assert.notNull(this.methodDefination, "Property 'methodDefination' must be set");
        // A new proxy is built on every invoke, so nothing is kept between calls.
        Object target = getTargetObject(methodDefination);
        // This runs outside the try, so a failure while beginning propagates without a rollback.
        beginTransaction(target);
        try {
            Object result = this.doInvoke(target, methodDefination.getServiceInterface(),
                methodDefination.getTargetMethod(),
                methodDefination.getArguments());
            // A failing commit lands in the catch below and is followed by a rollback.
            commit(target);
            return result;
        } catch (Exception e) {
            // If rollback itself throws, that exception propagates and e is lost.
            rollback(target);
            throw e;
        }
    }

    /**
     * 获取代理target object
     * @param methodDefination methodDefination
     * @return bean
     */
    protected Object getTargetObject(GenericMethodDefination methodDefination) {
        Assert.notNull(targetProxyBean, "Property 'rmiProxyFactoryBean' must be set");
        // The factory bean is the proxy's only advice: it forwards to targetProxyBean and, when it
        // can, turns a byte[] result into the method's declared return type.
        GenericProxyFactoryBean proxyFactoryBean = new GenericProxyFactoryBean();
        proxyFactoryBean.setServiceInterface(methodDefination.getServiceInterface());
        proxyFactoryBean.setTargetProxyBean(targetProxyBean);
        // With the flag on, the proxy also implements TransactionManager, which the transaction
        // calls need in order to resolve on it.
        proxyFactoryBean.setTransactionSupport(methodDefination.isTransactionSupport());
        // Proxy classes come from the loader that loaded GenericInvoker.
        proxyFactoryBean.setBeanClassLoader(this.getClass().getClassLoader());
        // getObject returns null until afterPropertiesSet has built the proxy.
        proxyFactoryBean.afterPropertiesSet();
        Object target = proxyFactoryBean.getObject();
        return target;
    }

    /**
     * 开启事务
     */
    private void beginTransaction(Object target) throws ClassNotFoundException, NoSuchMethodException,
        InvocationTargetException, IllegalAccessException {
        // The simple name is the single argument, e.g. "UserService" for a.b.UserService;
        // McpackClientInterceptor.getClassName reads it back as the class name for
        // TransactionManager calls. The service interface must be non-null, because this runs
        // before the flag check.
        String clazzName = methodDefination.getServiceInterface().getSimpleName();
        if (methodDefination.isTransactionSupport()) {
            doInvoke(target, TransactionManager.class, "beginTransaction", new Object[] { clazzName });
        }
    }

    /**
     * 提交事务
     */
    private void commit(Object target) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
        IllegalAccessException {
        String clazzName = methodDefination.getServiceInterface().getSimpleName();
        if (methodDefination.isTransactionSupport()) {
            doInvoke(target, TransactionManager.class, "commit", new Object[] { clazzName });
        }
    }

    /**
     * 回滚事务
     */
    private void rollback(Object target) throws ClassNotFoundException, NoSuchMethodException,
        InvocationTargetException, IllegalAccessException {
        String clazzName = methodDefination.getServiceInterface().getSimpleName();
        if (methodDefination.isTransactionSupport()) {
            doInvoke(target, TransactionManager.class, "rollback", new Object[] { clazzName });
        }
    }

    /**
     * 对server调用方法
     * @param target target
     * @param clazz clazz
     * @param methodName methodName
     * @param args args
     * @return result
     * @throws ClassNotFoundException Exception
     * @throws NoSuchMethodException Exception
     * @throws InvocationTargetException Exception
     * @throws IllegalAccessException Exception
     */
    protected Object doInvoke(Object target, Class clazz, String methodName, Object[] args)
        throws ClassNotFoundException,
        NoSuchMethodException, InvocationTargetException,
        IllegalAccessException {
        MethodInvoker methodInvoker = new MethodInvoker();
        methodInvoker.setTargetObject(target);
        // Setting the class after the target object makes prepare look up the method on clazz,
        // e.g. TransactionManager, rather than on the proxy's runtime class.
        methodInvoker.setTargetClass(clazz);
        methodInvoker.setTargetMethod(methodName);
        methodInvoker.setArguments(args);
        // prepare matches methodName against the argument types and throws NoSuchMethodException
        // when nothing fits.
        methodInvoker.prepare();
        // Every call is logged at info level with its full signature, transaction calls included.
        LOGGER.info("Invoking: " + methodInvoker.getPreparedMethod().toGenericString());
        return methodInvoker.invoke();
    }
}
