package com.baidu.bjf.remoting.generic;

import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.bjf.util.ServiceInterfaceAccessor;
import com.jl.framework.common.wireformat.ByteSequence;
import com.jl.framework.common.wireformat.ObjectStreamWireFormatFactory;
import com.jl.framework.common.wireformat.WireFormat;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Proxy Factory Bean that creates a proxy for the service interface and
 * delegates calls to a target proxy bean.
 * 
 */
public class GenericProxyFactoryBean extends ServiceInterfaceAccessor implements FactoryBean, MethodInterceptor,
    InitializingBean, BeanClassLoaderAware {

    /** proxy bean the calls are delegated to. */
    private MethodInterceptor targetProxyBean;

    /** the serviceProxy instance. */
    private Object serviceProxy;

    private ClassLoader classLoader;

    private boolean transactionSupport = false;

    /**
     * @param transactionSupport whether the proxy also implements {@link TransactionManager}
     */
    public void setTransactionSupport(boolean transactionSupport) {
        this.transactionSupport = transactionSupport;
    }

    protected ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * set the proxy bean for client call.
     * 
     * @param targetProxyBean target proxy bean.
     */
    public void setTargetProxyBean(MethodInterceptor targetProxyBean) {
        this.targetProxyBean = targetProxyBean;
    }

    /**
     * Delegates the call to the target proxy bean. A byte array result is
     * unmarshalled into an object; if that fails the raw bytes are returned.
     * 
     * @param methodInvocation the current method invocation
     * @return the result of the call
     * @throws Throwable any exception of the target proxy bean
     */
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Object result = this.targetProxyBean.invoke(methodInvocation);
        WireFormat wf = new ObjectStreamWireFormatFactory().createWireFormat();
        if (result instanceof byte[]) {
            try {
                return wf.unmarshal(new ByteSequence((byte[]) result));
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }

    /**
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() {
        if (transactionSupport) {
            ProxyFactory pf = new ProxyFactory(getServiceInterface(), this);
            pf.addInterface(TransactionManager.class);
            this.serviceProxy = pf.getProxy(getClassLoader());
        } else {
            this.serviceProxy = new ProxyFactory(getServiceInterface(), this).getProxy(getClassLoader());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    public Object getObject() {
        return this.serviceProxy;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    public Class getObjectType() {
        return getServiceInterface();
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    public boolean isSingleton() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.BeanClassLoaderAware#setBeanClassLoader(java.lang.ClassLoader)
     */
    public void setBeanClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
