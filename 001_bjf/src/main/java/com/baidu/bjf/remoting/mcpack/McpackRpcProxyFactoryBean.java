/*
 * Builds the client proxy for a service interface and records the connection it uses.
 * afterPropertiesSet creates a proxy whose only advice is this object, so each call on it runs the
 * inherited McpackClientInterceptor.invoke against the service URL. It then parses that URL and,
 * on success, adds one ConnectionData to an internal BaseConnectionManagement. The connection and
 * server-service methods delegate to that object. connectionName, type and projectName are read
 * only in afterPropertiesSet, so they must be set before it runs, and getObject returns null until
 * then.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.management.ConnectionManagement;
import com.baidu.bjf.management.ServerServiceData;
import com.baidu.bjf.management.util.UrlResolver;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * 客户端，{@link com.baidu.bjf.remoting.mcpack.McpackRpcProxyFactoryBean}
 * 为服务接口生成rpc调用代理，并登记连接信息。
 * <br>
 * 
 */
public class McpackRpcProxyFactoryBean extends McpackClientInterceptor implements FactoryBean, ConnectionManagement {

    /** protocol. */
    private static final String MCPACK_RPC = "McpackRPC";

    /**
     * the serviceProxy instance
     */
    private Object serviceProxy;

    /**
     * connection management
     */
    private BaseConnectionManagement connectionManagement = new BaseConnectionManagement();

    /**
     * connectionName
     */
    private String connectionName;

    /**
     * the nodeType of connection.
     */
    private String type;

    /**
     * projectName.
     */
    private String projectName;

    /** {@inheritDoc} */
    @Override
    public void afterPropertiesSet() {
        // The inherited check throws IllegalArgumentException when no service URL is set, before
        // the interface is checked below.
        super.afterPropertiesSet();
        if (getServiceInterface() == null) {
            throw new IllegalArgumentException("Property 'serviceInterface' is required");
        }
        // Passing this as the advice routes every proxy call into invoke; proxy classes come from
        // the bean class loader.
        this.serviceProxy = new ProxyFactory(getServiceInterface(), this).getProxy(getBeanClassLoader());
        UrlResolver util = new UrlResolver(this.getServiceUrl());
        // If the URL cannot be parsed, no connection is recorded and no error is raised, and the
        // proxy stays usable.
        if (util.isSuccess()) {
            String protocol = MCPACK_RPC;
            ConnectionData data = new ConnectionData(util);
            data.setProtocal(protocol);
            String name;

            // A null, empty or whitespace-only name falls back to protocol and port, e.g. a URL on
            // port 8080 gives "McpackRPC-8080".
            if (StringUtils.isNotBlank(connectionName)) {
                // 存在connectionName
                name = connectionName;
            } else {
                // 未配置connectionName，使用默认值
                name = protocol + "-" + util.getPort();
            }
            data.setServiceName(name);

            // A blank type or project name leaves the value ConnectionData already holds
            // unchanged.
            if (StringUtils.isNotBlank(this.type)) {
                data.setType(this.type);
            }

            if (StringUtils.isNotBlank(this.projectName)) {
                data.setProjectName(this.projectName);
            }

            // This goes through the delegating method below, so overriding addConnectionData
            // changes the registration as well.
            this.addConnectionData(data);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getObject() {
        return this.serviceProxy;
    }

    /** {@inheritDoc} */
    @Override
    public Class getObjectType() {
        return getServiceInterface();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.baidu.bjf.management.BaseConnectionManagement#getConnectionDataList()
     */
    public Set<ConnectionData> getConnectionDataList() {
        return this.connectionManagement.getConnectionDataList();
    }

    /**
     * @param connectionData connectionData
     */
    public void addConnectionData(ConnectionData connectionData) {
        this.connectionManagement.addConnectionData(connectionData);
    }

    /**
     * @return the autoSetLocalHostName
     */
    public boolean isAutoSetLocalHostName() {
        return connectionManagement.isAutoSetLocalHostName();
    }

    /**
     * @param autoSetLocalHostName the autoSetLocalHostName to set
     */
    public void setAutoSetLocalHostName(boolean autoSetLocalHostName) {
        // The flag is kept on the management object, not on this bean.
        connectionManagement.setAutoSetLocalHostName(autoSetLocalHostName);
    }

    /**
     * @param name connectionName
     */
    public void setConnectionName(String name) {
        // Only afterPropertiesSet reads this, so setting it later does not rename a connection
        // already recorded.
        this.connectionName = name;
    }

    /** {@inheritDoc} */
    @Override
    public void addServerService(ServerServiceData serverServiceData) {
        this.connectionManagement.addServerService(serverServiceData);
    }

    /** {@inheritDoc} */
    @Override
    public Set<ServerServiceData> getServerServiceDatas() {
        return this.connectionManagement.getServerServiceDatas();
    }

    /**
     * @param type the nodeType of connection
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param projectName the projectName of connection
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
