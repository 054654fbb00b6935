/*
 * Spring factory bean that exposes itself instead of the RMI proxy and reports RmiProxyFactoryBean
 * as its object type.
 */
package com.baidu.bjf.remoting.general;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * 依赖于spring的rmi proxy实现<br>
 * 工厂返回自身而非代理对象
 */
public class GenericRmiClientBean extends RmiProxyFactoryBean {

    @Override
    public Object getObject() {
        return this;
    }

    @Override
    public Class getObjectType() {
        return RmiProxyFactoryBean.class;
    }
}
