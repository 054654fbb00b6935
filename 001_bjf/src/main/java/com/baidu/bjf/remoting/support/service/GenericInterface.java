/*
 * A single-method contract that takes a whole RemoteInvocation, with a fixed method name and RMI
 * service name.
 */
package com.baidu.bjf.remoting.support.service;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * 通用RMI接口，对应任何RMI请求的接口
 */
public interface GenericInterface {    
    String METHOD_NAME = "invoke";
    String RMI_SERVICE_NAME = "Generic_RMI_Service";
    
    Object invoke(RemoteInvocation ri);
}
