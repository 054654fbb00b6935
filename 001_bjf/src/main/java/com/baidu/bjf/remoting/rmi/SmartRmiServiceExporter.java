/*
 * RMI service exporter that, once initialized, records a ServerServiceData entry in its own
 * BaseConnectionManagement, holding protocol "RMI", the registry port and a display name. The
 * recorded port is the standard registry port 1099 unless setRegistryPort runs before
 * afterPropertiesSet.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ServerServiceData;

import java.rmi.RemoteException;
import java.rmi.registry.Registry;

import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class SmartRmiServiceExporter extends RmiServiceExporter {
    private int port = Registry.REGISTRY_PORT;
    private String name;
    
    private BaseConnectionManagement connectionManagement = 
            new BaseConnectionManagement();
    
    @Override
    public void setRegistryPort(int registryPort) {
        super.setRegistryPort(registryPort);
        this.port = registryPort;
    }

    @Override
    public void setServiceName(String serviceName) {
        super.setServiceName(serviceName);
        // An explicitly set name wins; the service name serves only as a fallback while the name
        // is blank.
        if (StringUtils.isBlank(this.name)) {
            this.name = serviceName;
        }
    }

    @Override
    public void afterPropertiesSet() throws RemoteException {
        super.afterPropertiesSet();
        
        ServerServiceData service = new ServerServiceData();
        service.setProtocal("RMI");
        service.setPort(this.port);
        service.setName(this.name); 
        this.connectionManagement.addServerService(service);
    }

    public void setName(String name) {
        this.name = name;
    }
}
