package com.baidu.bjf.management;

/**
 * 当实现有变化时的通知类
 * 
 */
public interface ConnectionDataStoreChangeEvent {

	/**
	 * 当增加了一个连接
	 * 
	 * @param connectionData
	 */
	void onAddConnectionData(ConnectionData connectionData);

	/**
	 * 当删除一个连接
	 * 
	 * @param connectionData
	 */
	void onRemoveConnectionData(ConnectionData connectionData);

	/**
	 * 当一个连接数据变化
	 * 
	 * @param orgConnectionData
	 * @param newConnectionData
	 */
	void onChangeConnectionData(ConnectionData orgConnectionData,
	        ConnectionData newConnectionData);

	/**
	 * 当增加一个服务
	 * 
	 * @param serverServiceData
	 */
	void onAddServiceService(ServerServiceData serverServiceData);

	/**
	 * 当删除一个服务
	 * 
	 * @param serverServiceData
	 */
	void onRemoveServiceService(ServerServiceData serverServiceData);

	/**
	 * 当一个服务变化
	 * 
	 * @param oldServerServiceData
	 * @param newServerServiceData
	 */
	void onChangeServiceService(ServerServiceData oldServerServiceData,
	        ServerServiceData newServerServiceData);

}
