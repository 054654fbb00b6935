package com.baidu.bjf.management.thrift;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.management.ServerServiceData;

import java.net.InetSocketAddress;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 *提供 {@link TServerSocket } 到{@link com.baidu.bjf.management.ConnectionManagement}的代理
 * 
 * 只要服务端初始化Thrift的时候使用此实现，就可以获得他的提供服务的信息
 * 
 */
public class ConnectionManagementAwareTServerSocket extends TServerSocket {

	private static final String THRIFT = ConnectionData.PROTOCAL_THRIFT;

	/**
	 * A new manager per socket, but it writes to the shared static store, so every server socket's
	 * service lands in one global set.
	 */
	private BaseConnectionManagement connectionManagement = new BaseConnectionManagement();

	/**
	 * 
	 * Instantiates a new connection management aware t server socket.
	 * 
	 * @param bindAddr
	 *            the bind addr
	 * @throws TTransportException
	 *             the t transport exception
	 */
	public ConnectionManagementAwareTServerSocket(InetSocketAddress bindAddr)
	        throws TTransportException {
		// Recorded only after super returns; a bind failure throws from super and records nothing.
		super(bindAddr);

		// The port comes from the bound socket, so binding to port 0 records the port the system
		// chose.
		this.addServicePort(getServerSocket().getLocalPort());
	}

	/**
	 * 
	 * Instantiates a new connection management aware t server socket.
	 * 
	 * @param bindAddr
	 *            the bind addr
	 * @param clientTimeout
	 *            the client timeout
	 * @throws TTransportException
	 *             the t transport exception
	 */
	public ConnectionManagementAwareTServerSocket(InetSocketAddress bindAddr,
	        int clientTimeout) throws TTransportException {
		super(bindAddr, clientTimeout);
		this.addServicePort(getServerSocket().getLocalPort());
	}

	/**
	 * 
	 * Instantiates a new connection management aware t server socket.
	 * 
	 * @param port
	 *            the port
	 * @param clientTimeout
	 *            the client timeout
	 * @throws TTransportException
	 *             the t transport exception
	 */
	public ConnectionManagementAwareTServerSocket(int port, int clientTimeout)
	        throws TTransportException {
		this(port, clientTimeout, null);
	}

	/**
	 * 
	 * Instantiates a new connection management aware t server socket.
	 * 
	 * @param port
	 *            the port
	 * @param clientTimeout
	 *            the client timeout
	 * @param name
	 *            the service name
	 * @throws TTransportException
	 *             the t transport exception
	 */
	public ConnectionManagementAwareTServerSocket(int port, int clientTimeout,
	        String name) throws TTransportException {
		super(port, clientTimeout);
		this.addServicePort(getServerSocket().getLocalPort(), name);
	}

	/**
	 * 
	 * Instantiates a new connection management aware t server socket.
	 * 
	 * @param port
	 *            the port
	 * @throws TTransportException
	 *             the t transport exception
	 */
	public ConnectionManagementAwareTServerSocket(int port)
	        throws TTransportException {
		super(port);
		this.addServicePort(getServerSocket().getLocalPort());
	}

	/**
	 * 
	 * 记录开启的服务，把server服务送到连接
	 * 
	 * @param port
	 */
	private void addServicePort(int port) {
		this.addServicePort(port, null);
	}

	/**
	 * Each call adds a new entry. The name stays null unless the port, timeout and name
	 * constructor supplied one.
	 */
	private void addServicePort(int port, String name) {
		ServerServiceData service = new ServerServiceData();
		service.setPort(port);
		service.setProtocal(THRIFT);
		service.setName(name);

		connectionManagement.addServerService(service);
	}
}
