package com.baidu.bjf.management;

import java.util.Set;

/**
 * Entry point for recording outgoing connections and services this process serves. Both getters
 * return sets, so entries that are equal by equals appear once.
 */
public interface ConnectionManagement {

	/**
	 * 
	 * 获取连接列表
	 * 
	 * @return
	 */
	public Set<ConnectionData> getConnectionDataList();

	/**
	 * 
	 * 登记远程连接信息
	 * 
	 * @param connectionData
	 */
	public void addConnectionData(ConnectionData connectionData);

	/**
	 * 
	 * 是否使用自动获取计算机HostName.
	 * 
	 * @param autoSetLocalHostName
	 */
	public void setAutoSetLocalHostName(boolean autoSetLocalHostName);

	/**
	 * 
	 * 是否自动获取机器的名字作为local名字
	 * 
	 * @return
	 */
	public boolean isAutoSetLocalHostName();

	public void setConnectionName(String connectionName);

	/**
	 * 加一个服务
	 * 
	 * @param serverServiceData
	 */
	public void addServerService(ServerServiceData serverServiceData);

	/**
	 * 获取服务列表
	 * 
	 * @return
	 */
	public Set<ServerServiceData> getServerServiceDatas();

	/**
	 * @param type
	 */
	public void setType(String type);

	/**
	 * 设置PJ名
	 * 
	 * @param projectName
	 */
	public void setProjectName(String projectName);

}
