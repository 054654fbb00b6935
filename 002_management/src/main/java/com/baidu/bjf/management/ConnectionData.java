/*
 * Holds one remote connection record: the peer host, port, protocol string, service name and
 * project, plus descriptive fields such as server, memo, depend-only flag and type. Identity comes
 * from remote, remotePort, protocal, serviceName and projectName only. This lets set-based stores
 * such as StaticConnectionDataStore keep a single record for a repeated registration of the same
 * endpoint. The constants supply the string values callers put into the protocol and type fields.
 */
package com.baidu.bjf.management;

import com.baidu.bjf.management.util.UrlResolver;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 描述一个连接实例
 * 
 */
public class ConnectionData implements Serializable {

	// 定义协议常量，表示对端所使用的协议.

	/**
	 * 协议，JDBC，表明可能是MYSQL数据库连接
	 */
	public static final String PROTOCAL_MYSQL = "JDBC";

	/**
	 * 协议，Thrift，表明是通过Thrift连接
	 */
	public static final String PROTOCAL_THRIFT = "Thrift";

	/**
	 * 协议，Memcached，表明是通过Memcached 协议连接
	 */
	public static final String PROTOCAL_MEMCACHED = "Memcached";

	/**
	 * 协议，Redis，表明是通过Redis 协议连接
	 */
	public static final String PROTOCAL_REDIS = "Redis";

	/**
	 * 协议，RMI，表明是通过RMI 协议连接
	 */
	public static final String PROTOCAL_RMI = "RMI";

	/**
	 * 协议，Mcpack RPC，表明是通过Mcpack RPC 协议连接
	 */
	public static final String PROTOCAL_MCPACK = "McpackRPC";

	/**
	 * 定义服务类型常量:Tomcat. 在这种情况下，对端可能是web应用.
	 */
	public static final String SERVER_TOMCAT = "tomcat";

	/**
	 * 定义服务类型常量:mysql. 在这种情况下，对端可能是MYSQL数据库
	 */
	@SuppressWarnings("unused")
	public static final String SERVER_MYSQL = "mysql";

	/**
	 * 定义服务类型常量:Memcached. 在这种情况下，对端有可能是Memcached服务器
	 */
	@SuppressWarnings("unused")
	public static final String SERVER_MEMCACHED = "Memcached";

	private static final long serialVersionUID = -7442443536261159229L;

	/**
	 * Not part of equals or hashCode, so it does not affect whether two records count as the same
	 * connection.
	 */
	private ServerData serverData;

	/**
	 * remote 对端 IP
	 */
	private String remote;

	/**
	 * remotePort 对端Port
	 */
	private int remotePort;

	/**
	 * protocol : 协议。<br>
	 * http:<br>此连接为带http协议
	 * 
	 * jdbc:<br>此链接为带JDBC协议
	 * 
	 * 
	 */
	private String protocal;

	/**
	 * serviceName 服务/连接名称。
	 */
	private String serviceName;

	/**
	 * memo备注
	 */
	private String memo;

	/**
	 * 是否仅为依赖
	 */
	private boolean dependOnly;

	/**
	 * web,remote-web,db,cache,thrift
	 */
	private String type;

	/**
	 * Part of equals and hashCode, so the same host, port and service registered under two project
	 * names counts as two records.
	 */
	private String projectName;

	/**
	 * serverData
	 * 
	 * @return serverData
	 */
	public ServerData getServerData() {
		return serverData;
	}

	/**
	 * @param serverData
	 */
	public void setServerData(ServerData serverData) {
		this.serverData = serverData;
	}

	/**
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(String type) {
		// Type is outside equals and hashCode, so it can be changed after the record is stored in
		// a set without changing its membership.
		this.type = type;
	}

	/**
	 * 获取 仅为依赖的状态
	 * 
	 * @return dependOnly
	 */
	public boolean isDependOnly() {
		return dependOnly;
	}

	/**
	 * 
	 * @param dependOnly
	 */
	public void setDependOnly(boolean dependOnly) {
		this.dependOnly = dependOnly;
	}

	/**
	 * memo
	 * 
	 * @return memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @param memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ConnectionData() {
		super();
	}

	/**
	 * Copies only host, port and protocol from the resolver. serviceName and projectName stay
	 * null, so two records built this way for the same endpoint compare equal unless those fields
	 * are set later.
	 */
	public ConnectionData(UrlResolver resolver) {
		this();
		this.setRemote(resolver.getHost());
		this.setRemotePort(resolver.getPort());
		this.setProtocal(resolver.getProtocol());
	}

	/**
	 * remote
	 * 
	 * @return remote
	 */
	public String getRemote() {
		return remote;
	}

	/**
	 * @param remote
	 */
	public void setRemote(String remote) {
		this.remote = remote;
	}

	/**
	 * remotePort
	 * 
	 * @return remotePort
	 */
	public int getRemotePort() {
		return remotePort;
	}

	/**
	 * @param remotePort
	 */
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * protocol
	 * 
	 * @return protocol
	 */
	public String getProtocal() {
		return protocal;
	}

	/**
	 * @param protocal
	 */
	public void setProtocal(String protocal) {
		this.protocal = protocal;
	}

	/**
	 * serviceName
	 * 
	 * @return serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints serverData, remote, port, protocol and service name but not projectName, memo,
		// type or dependOnly, so two records that print the same can still be unequal because of
		// projectName.
		return new ToStringBuilder(this).append("serverData", serverData)
		        .append("remote", remote).append("remotePort", remotePort)
		        .append("protocal", protocal)
		        .append("serviceName", serviceName).toString();
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName
	 *            the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// The instanceof test returns false for null and also accepts subclasses.
		if (!(other instanceof ConnectionData)) {
			return false;
		}
		ConnectionData castOther = (ConnectionData) other;
		// EqualsBuilder compares each field with null-safe equality. Two records for port 9090
		// that differ only in type, memo or dependOnly are therefore equal.
		return new EqualsBuilder().append(remote, castOther.remote)
		        .append(remotePort, castOther.remotePort)
		        .append(protocal, castOther.protocal)
		        .append(serviceName, castOther.serviceName)
		        .append(projectName, castOther.projectName).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so records that are equal always hash alike.
		// Changing any of these fields after the record is put in a hash-based collection stops
		// lookups from finding it.
		return new HashCodeBuilder().append(remote).append(remotePort)
		        .append(protocal).append(serviceName).append(projectName)
		        .toHashCode();
	}
}
