package com.baidu.bjf.remoting.mcpack.server;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocationExecutor;
import org.springframework.util.ClassUtils;

/**
 * Exports a service bean under its service interface for the {@link RpcServlet}, which serves it at
 * the URL that ends with the interface's simple name. Calls go through the
 * RemoteInvocationExecutor, a {@link DefaultRemoteInvocationExecutor} unless one is set.
 */
public class RpcExporter implements IRpcExporter, DisposableBean {

    private String serviceInterfaceName;

    private Object serviceBean;

    private RemoteInvocationExecutor remoteInvocationExecutor = new DefaultRemoteInvocationExecutor();

    /** {@inheritDoc} */
    public void setRemoteInvocationExecutor(RemoteInvocationExecutor remoteInvocationExecutor) {
        this.remoteInvocationExecutor = remoteInvocationExecutor;
    }

    /** {@inheritDoc} */
    public RemoteInvocationExecutor getRemoteInvocationExecutor() {
        return remoteInvocationExecutor;
    }

    /** {@inheritDoc} */
    public String getServiceInterfaceName() {
        return serviceInterfaceName;
    }

    /** {@inheritDoc} */
    public Class<?> getServiceInterface() throws ClassNotFoundException {
        return ClassUtils.forName(serviceInterfaceName);
    }

    /** {@inheritDoc} */
    public void setServiceInterfaceName(String serviceInterfaceName) {
        this.serviceInterfaceName = serviceInterfaceName;
    }

    /** {@inheritDoc} */
    public Object getServiceBean() {
        return serviceBean;
    }

    /** {@inheritDoc} */
    public void setServiceBean(Object serviceBean) {
        this.serviceBean = serviceBean;
    }

    /**
     * Destroys the executor too when it is a DisposableBean, as the one that
     * McpackRpcServiceCreator builds and starts is no bean of the context.
     */
    public void destroy() throws Exception {
        if (remoteInvocationExecutor instanceof DisposableBean) {
            ((DisposableBean) remoteInvocationExecutor).destroy();
        }
    }
}
