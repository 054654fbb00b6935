package com.baidu.bjf.remoting.generic;

import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.bjf.util.ServiceInterfaceAccessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
     * unmarshalled into an object of the types the method declares (see
     * {@link ResultInputStream}); if that fails the raw bytes are returned.
     * 
     * @param methodInvocation the current method invocation
     * @return the result of the call
     * @throws Throwable any exception of the target proxy bean
     */
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Object result = this.targetProxyBean.invoke(methodInvocation);
        if (result instanceof byte[]) {
            try {
                ObjectInputStream in = new ResultInputStream((byte[]) result,
                        methodInvocation.getMethod().getGenericReturnType());
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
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

    /**
     * Reads a marshalled result, resolving only the JDK's value and collection types
     * (java.lang, java.math, java.sql, java.time, java.util) and the declared types: the return
     * type, the types named in its type arguments and, in turn, those of the fields of each
     * class so read. Other JDK types are read only where declared as such; any subclass of a
     * declared class of the application is read.
     */
    private static class ResultInputStream extends ObjectInputStream {

        private static final Set<String> VALUE_PACKAGES = new HashSet<String>(Arrays.asList(
                "java.lang", "java.math", "java.sql", "java.time", "java.util"));

        private final Set<Class<?>> declared = new HashSet<Class<?>>();

        ResultInputStream(byte[] data, Type resultType) throws IOException {
            super(new ByteArrayInputStream(data));
            declare(resultType);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            Class<?> clazz = super.resolveClass(desc);
            Class<?> type = clazz;
            while (type.isArray()) {
                type = type.getComponentType();
            }
            String name = type.getName();
            if (type.isPrimitive() || declared.contains(type)
                    || VALUE_PACKAGES.contains(name.substring(0, Math.max(name.lastIndexOf('.'), 0)))) {
                return clazz;
            }
            for (Class<?> c : declared) {
                if (!isJdk(c) && c.isAssignableFrom(type)) {
                    declare(type);
                    return clazz;
                }
            }
            throw new InvalidClassException(name, "not a declared result type");
        }

        private void declare(Type type) {
            if (type instanceof ParameterizedType) {
                declare(((ParameterizedType) type).getRawType());
                for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                    declare(argument);
                }
            } else if (type instanceof GenericArrayType) {
                declare(((GenericArrayType) type).getGenericComponentType());
            } else if (type instanceof WildcardType) {
                for (Type bound : ((WildcardType) type).getUpperBounds()) {
                    declare(bound);
                }
            } else if (type instanceof Class && ((Class<?>) type).isArray()) {
                declare(((Class<?>) type).getComponentType());
            } else if (type instanceof Class) {
                for (Class<?> c = (Class<?>) type; c != null && declared.add(c); c = c.getSuperclass()) {
                    if (!isJdk(c)) {
                        for (Field field : c.getDeclaredFields()) {
                            if (!Modifier.isStatic(field.getModifiers())) {
                                declare(field.getGenericType());
                            }
                        }
                    }
                }
            }
        }

        private static boolean isJdk(Class<?> c) {
            return c.isPrimitive() || c.getName().startsWith("java.") || c.getName().startsWith("javax.");
        }
    }
}
