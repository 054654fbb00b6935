package com.baidu.bjf.management;

import java.util.Set;

/**
 * 连接数据存储类
 * 
 */
public interface ConnectionDataStore {

	/**
	 * 获取连接列表
	 * 
	 * @return
	 */
	Set<ConnectionData> getConnectionDataList();

	/**
	 * 增加一个连接数据
	 * 
	 * @param connectionData
	 */
	public void addConnectionData(ConnectionData connectionData);

	/**
	 * 删除一个连接数据
	 * 
	 * @param connectionData
	 */
	public void removeConnectionData(ConnectionData connectionData);

	/**
	 * @param onChange
	 */
	void setChangeEvent(ConnectionDataStoreChangeEvent onChange);

	/**
	 * @param serverServiceData
	 */
	void addService(ServerServiceData serverServiceData);

	/**
	 * 删除服务
	 * 
	 * @param serverServiceData
	 */
	void removeService(ServerServiceData serverServiceData);

	/**
	 * 获取服务列表
	 * 
	 * @return
	 */
	Set<ServerServiceData> getServerServiceDatas();

}
