/*
 * Implements ConnectionManagement by passing connection and service registration and lookup to one
 * ConnectionDataStore held in a static field. Every instance therefore reads and writes the same
 * store, including the instances created inside the Thrift socket wrappers. Each call fetches the
 * store anew, so replacing it with setConnectionDataStore also redirects instances that already
 * exist. The name, type, project name and host-name flag belong to each instance and are only
 * stored here.
 */
package com.baidu.bjf.management;

import java.util.Set;

/**
 * 
 * 默认实现，与静态数据保持同步。
 * 
 */
public class BaseConnectionManagement implements ConnectionManagement {

	/**
	 * Shared by every instance and defaults to the static-set store, so all registrations end up
	 * in one place.
	 */
	private static ConnectionDataStore connectionDataStore = new StaticConnectionDataStore();

	private boolean autoSetLocalHostName = true;

	public static ConnectionDataStore getConnectionDataStore() {
		return connectionDataStore;
	}

	public static void setConnectionDataStore(
	        ConnectionDataStore connectionDataStore) {
		BaseConnectionManagement.connectionDataStore = connectionDataStore;
	}

	@Override
	public Set<ConnectionData> getConnectionDataList() {
		return getConnectionDataStore().getConnectionDataList();
	}

	@Override
	public void addConnectionData(ConnectionData connectionData) {
		getConnectionDataStore().addConnectionData(connectionData);

	}

	@Override
	public boolean isAutoSetLocalHostName() {
		return autoSetLocalHostName;
	}

	@Override
	public void setAutoSetLocalHostName(boolean autoSetLocalHostName) {
		this.autoSetLocalHostName = autoSetLocalHostName;
	}

	private String connectionName;

	@Override
	public void setConnectionName(String name) {
		connectionName = name;
	}

	protected String getConnectionName() {
		return connectionName;
	}

	@Override
	public void addServerService(ServerServiceData serverServiceData) {
		getConnectionDataStore().addService(serverServiceData);
	}

	@Override
	public Set<ServerServiceData> getServerServiceDatas() {
		return getConnectionDataStore().getServerServiceDatas();
	}

	private String type;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	protected String getType() {
		return type;
	}

	private String projectName;

	protected String getProjectName() {
		return projectName;
	}

	@Override
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

}
