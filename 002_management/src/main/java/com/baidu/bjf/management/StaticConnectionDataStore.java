/*
 * Default ConnectionDataStore. It keeps connections and services in two static
 * CopyOnWriteArraySets shared by every instance and reports each add or remove to an optional
 * listener held per instance. Null arguments are ignored and do not notify the listener.
 */
package com.baidu.bjf.management;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * 默认实现，与静态数据保持同步。
 * 
 */
public class StaticConnectionDataStore implements ConnectionDataStore {

	/**
	 * The set keeps equal records once. Its iterators walk a snapshot, so callers can iterate
	 * while other threads add.
	 */
	private static Set<ConnectionData> data = new CopyOnWriteArraySet<ConnectionData>();

	private static Set<ServerServiceData> services = new CopyOnWriteArraySet<ServerServiceData>();

	@Override
	public Set<ConnectionData> getConnectionDataList() {
		// Returns the live set rather than a copy, so changes made through it skip the listener.
		return data;
	}

	/**
	 * The listener is per instance while the data is static, so a listener on one store does not
	 * hear adds made through another.
	 */
	private ConnectionDataStoreChangeEvent event;

	@Override
	public void addConnectionData(ConnectionData connectionData) {
		if (connectionData != null) {
			// The result of add is ignored, so the listener fires even when an equal record was
			// already present.
			data.add(connectionData);
			if (event != null) {
				event.onAddConnectionData(connectionData);
			}
		}
	}

	@Override
	public void removeConnectionData(ConnectionData connectionData) {
		if (connectionData != null) {
			data.remove(connectionData);
			if (event != null) {
				event.onRemoveConnectionData(connectionData);
			}
		}
	}

	@Override
	public void setChangeEvent(ConnectionDataStoreChangeEvent onChange) {
		this.event = onChange;
	}

	@Override
	public void addService(ServerServiceData serverServiceData) {
		if (serverServiceData != null) {
			services.add(serverServiceData);
			if (event != null) {
				event.onAddServiceService(serverServiceData);
			}
		}
	}

	@Override
	public void removeService(ServerServiceData serverServiceData) {
		if (serverServiceData != null) {
			services.remove(serverServiceData);
			if (event != null) {
				event.onRemoveServiceService(serverServiceData);
			}
		}
	}

	@Override
	public Set<ServerServiceData> getServerServiceDatas() {
		return services;
	}
}
