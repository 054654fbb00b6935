/*
 * A serializable value holder that pairs a service URL with the interface class exposed there,
 * plus an optional target string.
 */
package com.baidu.bjf.remoting.support;

import java.io.Serializable;

public class RemoteServerInfo implements Serializable {

    private static final long serialVersionUID = -553770757682495726L;
    private String serviceUrl;
    private Class<?> interfaceClass;
    private String target;

    public RemoteServerInfo(String serviceUrl, Class<?> interfaceClass) {
        this.serviceUrl = serviceUrl;
        this.interfaceClass = interfaceClass;
    }
    
    /**
     * The two-argument constructor leaves target null. Use this constructor or setTarget when a
     * target value is wanted.
     */
    public RemoteServerInfo(String serviceUrl, Class<?> interfaceClass,String target) {
        this.serviceUrl = serviceUrl;
        this.interfaceClass = interfaceClass;
        this.target = target;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public Class<?> getInterfaceClass() {
        return interfaceClass;
    }

    public void setInterfaceClass(Class<?> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
