package com.baidu.bjf.remoting.mcpack.annotation;

/**
 * RPC proxy information.
 * 
 */
public class McpackRpcProxyInfo {
	/**
	 * Fields start at Java defaults (null, false, 0), not the annotation defaults; for example,
	 * enableMcpack is false and opTimeOut is 0 until a setter runs. The resolver fills them
	 * through AnnotationWrapper.wrapMcpackRpcProxy.
	 */
	private String serviceUrl;
	private Class serviceInterface;
	private boolean transactionSupport;
	private long transactionTimeOut;
	private String name;
	private String username;
	/**
	 * Held as given, with no copying or masking, and returned as is by password().
	 */
	private String password;
	private int opTimeOut;
	private int maxOpTimeOutThreads;
	private int soTimeout;
	private int connectionTimeout;
	private boolean enableMcpack;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or write it
	 * without the accessors.
	 */
	boolean autoWrapClass;
	private String reloadPropertyMapping;

	/**
	 * @param autoWrapClass
	 *            the autoWrapClass to set
	 */
	public void setAutoWrapClass(boolean autoWrapClass) {
		this.autoWrapClass = autoWrapClass;
	}

	/**
	 * @return the autoWrapClass
	 */
	public boolean autoWrapClass() {
		// Accessor names match the annotation members, so code can read an info object the same
		// way it reads a McpackRpcProxy.
		return autoWrapClass;
	}

	/**
	 * @return the reloadPropertyMapping
	 */
	public String reloadPropertyMapping() {
		return reloadPropertyMapping;
	}

	/**
	 * @param reloadPropertyMapping
	 *            the reloadPropertyMapping to set
	 */
	public void setReloadPropertyMapping(String reloadPropertyMapping) {
		this.reloadPropertyMapping = reloadPropertyMapping;
	}

	/**
	 * @param serviceUrl
	 *            the serviceUrl to set
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * @param serviceInterface
	 *            the serviceInterface to set
	 */
	public void setServiceInterface(Class serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	/**
	 * @param transactionSupport
	 *            the transactionSupport to set
	 */
	public void setTransactionSupport(boolean transactionSupport) {
		this.transactionSupport = transactionSupport;
	}

	/**
	 * @param transactionTimeOut
	 *            the transactionTimeOut to set
	 */
	public void setTransactionTimeOut(long transactionTimeOut) {
		this.transactionTimeOut = transactionTimeOut;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param opTimeOut
	 *            the opTimeOut to set
	 */
	public void setOpTimeOut(int opTimeOut) {
		this.opTimeOut = opTimeOut;
	}

	/**
	 * @param maxOpTimeOutThreads
	 *            the maxOpTimeOutThreads to set
	 */
	public void setMaxOpTimeOutThreads(int maxOpTimeOutThreads) {
		this.maxOpTimeOutThreads = maxOpTimeOutThreads;
	}

	/**
	 * @param soTimeout
	 *            the soTimeout to set
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * @param connectionTimeout
	 *            the connectionTimeout to set
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * @return the serviceUrl
	 */
	public String serviceUrl() {
		// Returned exactly as set, placeholders included; the resolver runs parsePlaceholder on it
		// before recording client info.
		return serviceUrl;
	}

	/**
	 * @return the serviceInterface
	 */
	public Class serviceInterface() {
		return serviceInterface;
	}

	/**
	 * @return the transactionSupport
	 */
	public boolean transactionSupport() {
		return transactionSupport;
	}

	/**
	 * @return the transactionTimeOut
	 */
	public long transactionTimeOut() {
		return transactionTimeOut;
	}

	/**
	 * @return the name
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the username
	 */
	public String username() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String password() {
		return password;
	}

	/**
	 * @return the opTimeOut
	 */
	public int opTimeOut() {
		return opTimeOut;
	}

	/**
	 * @return the maxOpTimeOutThreads
	 */
	public int maxOpTimeOutThreads() {
		return maxOpTimeOutThreads;
	}

	/**
	 * @return the soTimeout
	 */
	public int soTimeout() {
		return soTimeout;
	}

	/**
	 * @return the connectionTimeout
	 */
	public int connectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @return the enableMcpack
	 */
	public boolean enableMcpack() {
		return enableMcpack;
	}

	/**
	 * @param enableMcpack
	 *            the enableMcpack to set
	 */
	public void setEnableMcpack(boolean enableMcpack) {
		this.enableMcpack = enableMcpack;
	}
}
