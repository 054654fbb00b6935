package com.baidu.bjf.management;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 描述一个本进程提供的服务：协议、端口和服务名.
 * 
 * Equal by protocol, port and name, so the stores' sets keep one entry for each.
 * 
 */
public class ServerServiceData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * port 服务端口
	 */
	private int port;

	/**
	 * protocal 服务协议，例如 Thrift, RMI
	 */
	private String protocal;

	/**
	 * name 服务名
	 */
	private String name;

	/**
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return protocal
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
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ServerServiceData)) {
			return false;
		}
		ServerServiceData castOther = (ServerServiceData) other;
		return new EqualsBuilder().append(port, castOther.port)
		        .append(protocal, castOther.protocal)
		        .append(name, castOther.name).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(port).append(protocal)
		        .append(name).toHashCode();
	}
}
