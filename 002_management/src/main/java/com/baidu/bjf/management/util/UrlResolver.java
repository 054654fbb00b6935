package com.baidu.bjf.management.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * 解析服务URL，取出协议、主机和端口.
 * 
 * 例如 rmi://127.0.0.1:1099/name, //host:port/name, http://host:port/path.
 * The URL is parsed in the constructor, which never throws; {@link #isSuccess()} tells whether a
 * host was found.
 * 
 */
public class UrlResolver {

	private boolean success;

	private String protocol;

	private String host;

	/**
	 * -1 when the URL names no port
	 */
	private int port = -1;

	/**
	 * @param url
	 *            the url to parse
	 */
	public UrlResolver(String url) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		try {
			URI uri = new URI(url.trim());
			protocol = uri.getScheme();
			host = uri.getHost();
			port = uri.getPort();
			success = host != null;
		} catch (URISyntaxException e) {
			success = false;
		}
	}

	/**
	 * @return true when the url was parsed and names a host
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @return protocol, the url's scheme, or null
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return port
	 */
	public int getPort() {
		return port;
	}
}
