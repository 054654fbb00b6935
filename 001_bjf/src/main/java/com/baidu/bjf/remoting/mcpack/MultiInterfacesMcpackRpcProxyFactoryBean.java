/*
 * Extends the timed proxy factory bean so that the proxy it hands out implements the service
 * interface plus any extra interfaces given by class name, with this bean as the interceptor
 * behind all of them. setExtraInterfaces resolves and checks the names at once, afterPropertiesSet
 * builds the proxy a single time, and getObject returns that same instance, which is null until
 * afterPropertiesSet has run.
 */
package com.baidu.bjf.remoting.mcpack;

import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.framework.ProxyFactory;

public class MultiInterfacesMcpackRpcProxyFactoryBean extends OperationTimeoutMcpackRpcProxyFactoryBean {
    private List<String> extraInterfaces;
    private List<Class> extraServiceInterfaces;
    private Object serviceProxy;

    public List<String> getExtraInterfaces() {
        return extraInterfaces;
    }

    public List<Class> getExtraServiceInterfaces() {
        return extraServiceInterfaces;
    }

    public void setExtraInterfaces(List<String> extraInterfaces) {
        this.extraInterfaces = extraInterfaces;

        // Names are loaded with Class.forName as soon as they are set: a missing class becomes an
        // IllegalArgumentException, as does a class that is not an interface. A null or empty list
        // leaves extraServiceInterfaces as it was.
        if (extraInterfaces != null && !extraInterfaces.isEmpty()) {
            this.extraServiceInterfaces = new ArrayList<Class>(extraInterfaces.size());
            try {
                for (String extraInterface : extraInterfaces) {
                    Class interfaze = Class.forName(extraInterface);
                    if (!interfaze.isInterface()) {
                        throw new IllegalArgumentException("'extraServiceInterfaces' must be interface");
                    }
                    extraServiceInterfaces.add(interfaze);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();

        // Every call on the proxy, through any of its interfaces, reaches this bean's invoke
        // method.
        ProxyFactory pf = new ProxyFactory(getServiceInterface(), this);
        if (extraInterfaces != null && extraServiceInterfaces != null) {
            for (Class extraInteface : extraServiceInterfaces) {
                pf.addInterface(extraInteface);
            }
        }
        this.serviceProxy = pf.getProxy(getBeanClassLoader());
    }

    protected final List<Class> getAllProxyInterfaces() {
        Class c = getServiceInterface();
        List<Class> allInterfaces = new ArrayList<Class>();
        // Extra interfaces are listed first and the service interface last.
        if (getExtraServiceInterfaces() != null) {
            allInterfaces.addAll(getExtraServiceInterfaces());
        }
        allInterfaces.add(c);
        return allInterfaces;
    }

    @Override
    public Object getObject() {
        return this.serviceProxy;
    }
}
