/*
 * RMI proxy factory bean that records its connection for management and lets an optional
 * RemoteInvocationInterceptor observe and rewrite calls. afterPropertiesSet parses the service URL
 * into a ConnectionData entry, using the connection name, type and project name, which must be set
 * beforehand. Each call then goes through invoke, which reports the start, duration and outcome to
 * the interceptor. createRemoteInvocation lets the interceptor replace the invocation that is
 * sent. Connection and server-service data live in a BaseConnectionManagement instance to which
 * this bean delegates.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.management.ConnectionManagement;
import com.baidu.bjf.management.ServerServiceData;
import com.baidu.bjf.management.util.UrlResolver;
import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;

import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.support.RemoteInvocation;

public class SmartRmiProxyFactoryBean extends OperationTimeoutRmiProxyFactoryBean
        implements ConnectionManagement {
    private static final String RMI = "RMI";
    private RemoteInvocationInterceptor interceptor;
    
    private BaseConnectionManagement connectionManagement = 
            new BaseConnectionManagement();
    
    private String connectionName;
    private String type;
    private String projectName;
    
    public SmartRmiProxyFactoryBean() {
        
    }
    
    public Set<ConnectionData> getConnectionDataList() {
        return connectionManagement.getConnectionDataList();
    }
    
    public void addConnectionData(ConnectionData connectionData) {
        connectionManagement.addConnectionData(connectionData);
    }
    
    public boolean isAutoSetLocalHostName() {
        return connectionManagement.isAutoSetLocalHostName();
    }

    public void setAutoSetLocalHostName(boolean autoSetLocalHostName) {
        connectionManagement.setAutoSetLocalHostName(autoSetLocalHostName);
    }

    protected RemoteInvocationInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(RemoteInvocationInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * When the URL cannot be resolved, no connection data is recorded and no error is raised.
     * Without a connection name the entry is named from the port, e.g. a URL on port 1099 yields
     * "RMI-1099".
     */
    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        UrlResolver util = new UrlResolver(getServiceUrl());
        if (util.isSuccess()) {
            String protocol = RMI;
            
            ConnectionData data = new ConnectionData(util);
            data.setProtocal(protocol);
            
            String name;
            if (StringUtils.isNotBlank(connectionName)) {
                name = connectionName;
            } else {
                name = protocol + "-" + util.getPort();
            }
            
            data.setServiceName(name);
            if (StringUtils.isNotBlank(type)) {
                data.setType(type);
            }
            if (StringUtils.isNotBlank(projectName)) {
                data.setProjectName(projectName);
            }
            addConnectionData(data);
        }
    }

    @Override
    protected RemoteInvocation createRemoteInvocation(
            MethodInvocation methodInvocation) {
        RemoteInvocation ri = super.createRemoteInvocation(methodInvocation);
        // What the interceptor returns is the invocation actually used, so it may substitute or
        // decorate it; the service URL is passed along for context.
        if (getInterceptor() != null) {
            return getInterceptor().onCreateRemoteInvocation(ri, getServiceUrl());
        }
        return ri;
    }

    

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        if (getInterceptor() != null) {
            getInterceptor().beginInvoke(invocation, getServiceUrl());
        }
        // timetook first holds the start time and is then overwritten with the elapsed time, e.g.
        // a start of 1000 and an end of 1250 give 250 ms.
        long timetook = System.currentTimeMillis();
        Object result;
        try {
            result = super.invoke(invocation);
            timetook = System.currentTimeMillis() - timetook;
        } catch (Throwable e) {
            // On failure the interceptor is notified with the elapsed time, and then the original
            // throwable is rethrown unchanged.
            if (getInterceptor() != null) {
                timetook = System.currentTimeMillis() - timetook;
                getInterceptor().invokeAfterThrowing(invocation, timetook, e, getServiceUrl());
            }
            throw e;
        } 
        if (getInterceptor() == null) {
            return result;
        }
        // The interceptor's return value replaces the remote result seen by the caller.
        return getInterceptor().invokeAfterReturning(
                invocation, timetook, result, getServiceUrl());
    }

    public void setConnectionName(String name) {
        this.connectionName = name;
    }

    @Override
    public void addServerService(ServerServiceData serverServiceData) {
        this.connectionManagement.addServerService(serverServiceData);
    }

    @Override
    public Set<ServerServiceData> getServerServiceDatas() {
        return this.connectionManagement.getServerServiceDatas();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
