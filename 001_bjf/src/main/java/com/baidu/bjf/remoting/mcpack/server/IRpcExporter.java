package com.baidu.bjf.remoting.mcpack.server;

import org.springframework.remoting.support.RemoteInvocationExecutor;

/**
 * 
 * An exporter which can export service and can invoke service.
 * 
 */
public interface IRpcExporter {

	/**
	 * Set the RemoteInvocationExecutor which will be used for invoking.
	 */
	public void setRemoteInvocationExecutor(
			RemoteInvocationExecutor remoteInvocationExecutor);

	/**
	 * Return the RemoteInvocationExecutor which will be used for invoking.
	 */
	public RemoteInvocationExecutor getRemoteInvocationExecutor();

	/**
	 * Return the name of service interface.
	 */
	public String getServiceInterfaceName();

	/**
	 * Return the class of service interface.
	 */
	public Class<?> getServiceInterface() throws ClassNotFoundException;

	/**
	 * Set the name of service interface.
	 */
	public void setServiceInterfaceName(String serviceInterfaceName);

	/**
	 * Return the service bean.
	 */
	public Object getServiceBean();

	/**
	 * Set the service bean.
	 */
	public void setServiceBean(Object serviceBean);
}
