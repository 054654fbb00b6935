/*
 * Thrift TSocket that registers the peer it targets as a ConnectionData when it is constructed,
 * through a BaseConnectionManagement, so the record lands in the shared store. The other methods
 * forward to that management object. The shorter constructors chain to the four-argument one with
 * a timeout of 0 and no name.
 */
package com.baidu.bjf.management.thrift;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;

import java.util.Set;

import org.apache.thrift.transport.TSocket;

/**
 * 提供{@link TSocket} 到{@link com.baidu.bjf.management.ConnectionManagement} 的代理
 * 
 * 提供thrift连接的对端的信息
 * 
 */
public class ConnectionManagementAwareTSocket extends TSocket {

	private static final String THRIFT = ConnectionData.PROTOCAL_THRIFT;

	private BaseConnectionManagement connectionManagement = new BaseConnectionManagement();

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

	public ConnectionManagementAwareTSocket(String host, int port) {
		this(host, port, 0);
	}

	public ConnectionManagementAwareTSocket(String host, int port, int timeout) {
		this(host, port, timeout, null);
	}

	public ConnectionManagementAwareTSocket(String host, int port,
	        int timeout, String name) {
		super(host, port, timeout);

		ConnectionData data = new ConnectionData();
		data.setRemote(host);
		data.setRemotePort(port);
		data.setProtocal(THRIFT);

		// 记录名字。如果没有被定义，就用协议名加端口作为名字
		if (name == null) {
			// With no name, port 9090 gives the service name "Thrift-9090".
			data.setServiceName(THRIFT + "-" + port);
		} else {
			data.setServiceName(name);
		}

		this.addConnectionData(data);

		// Type is set after registration. Because type is outside equals and hashCode, this does
		// not change set membership. With the default store the set holds this same object, so the
		// type is visible there.
		data.setType(THRIFT);
	}
}
