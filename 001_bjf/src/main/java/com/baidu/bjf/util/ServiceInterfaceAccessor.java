package com.baidu.bjf.util;

/**
 * Base of beans that work for a service interface.
 * 
 */
public class ServiceInterfaceAccessor {

    private Class serviceInterface;

    /**
     * @param serviceInterface the service interface
     * @throws IllegalArgumentException if the class is not an interface
     */
    public void setServiceInterface(Class serviceInterface) {
        if (serviceInterface != null && !serviceInterface.isInterface()) {
            throw new IllegalArgumentException("'serviceInterface' must be an interface");
        }
        this.serviceInterface = serviceInterface;
    }

    public Class getServiceInterface() {
        return serviceInterface;
    }
}
