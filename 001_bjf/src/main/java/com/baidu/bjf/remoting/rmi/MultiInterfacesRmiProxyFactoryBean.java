/*
 * Spring factory bean that builds one RMI client proxy implementing the service interface plus any
 * extra interfaces given as class names. setExtraInterfaces resolves those names to Class objects
 * when the property is set. afterPropertiesSet then builds a proxy over all of them that routes
 * every call back to this bean as its interceptor, and getObject hands out that proxy.
 */
package com.baidu.bjf.remoting.rmi;

import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.framework.ProxyFactory;

/**
 * 支持多接口的client端代理类工厂类
 *
 */
public class MultiInterfacesRmiProxyFactoryBean extends SmartRmiProxyFactoryBean {
    /**
     * 外部接口也可以转换为当前接口
     */
    private List<String> extraInterfaces;

    /**
     * 外部接口的外部接口Class
     */
    private List<Class> extraServiceInterfaces;

    /**
     * 这个属性记录代理对象
     */
    private Object serviceProxy;

    public List<String> getExtraInterfaces() {
        return extraInterfaces;
    }

    public List<Class> getExtraServiceInterfaces() {
        return extraServiceInterfaces;
    }

    /**
     * 设置外部接口名，并加载对应的接口Class.
     */
    public void setExtraInterfaces(final List<String> extraInterfaces) {
        this.extraInterfaces = extraInterfaces;
        // A null or empty list leaves the loaded interface list as it was. Otherwise the list is
        // rebuilt, and the first name that cannot be loaded or is not an interface aborts with
        // IllegalArgumentException.
        if (extraInterfaces != null && !extraInterfaces.isEmpty()) {
            extraServiceInterfaces = new ArrayList<Class>(extraInterfaces.size());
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

    /**
     * {@inheritDoc}.
     */
    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        // Passing this as the interceptor means calls on any of the proxied interfaces go through
        // this bean's remote invocation.
        ProxyFactory pf = new ProxyFactory(getServiceInterface(), this);
        if (extraServiceInterfaces != null) {
            for (Class extraInteface : extraServiceInterfaces) {
                pf.addInterface(extraInteface);
            }
        }
        // Until this line runs, getObject returns null.
        serviceProxy = pf.getProxy(getBeanClassLoader());
    }

    /**
     * 返回外部接口Class列表，并追加服务接口.
     */
    protected final List<Class> getAllProxyInterfaces() {
        Class c = getServiceInterface();
        List<Class> allInterfaces = new ArrayList<Class>();
        if (getExtraServiceInterfaces() != null) {
            allInterfaces.addAll(getExtraServiceInterfaces());
        }
        // The service interface always comes last, after the extra interfaces in their configured
        // order.
        allInterfaces.add(c);
        return allInterfaces;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Object getObject() {
        return serviceProxy;
    }
}
