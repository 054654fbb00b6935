package com.baidu.bjf.remoting.rmi.annotation;

/**
 * 记录注解@Method、@Field 标记 RMI 远程代理信息.
 *
 */
public class RmiProxyInfo {

    /**
     * 代理服务服务URL,比如: rmi://127.0.0.1:1099/smartJF.
     */
    private String serviceUrl;

    /**
     * 需要代理的JAVA接口.
     */
    private Class<?> serviceInterface;

    /**
     * 是否启动时启用subscription.
     */
    private boolean activeOnStartUp;

    /**
     * 是否支持连接失败后自动刷新REGISTRY(用户需要处理再次注入SERVICE的动作,不建议开启).<br/>
     * 开启同时会触发远程名字服务的重新获取...如果开启需要客户端代码要不断自动更新自提所注入的对象。<br/>
     * 由于序列化问题，结果处理很困难.
     */
    private boolean refreshOnConnectFailure;

    /**
     * 是否支持分布式事务.
     */
    private boolean transactionSupport;

    /**
     * 当发起服务请求后,等待结果的超时时间.
     */
    private long transactionTimeOut;

    /**
     * 名称.
     */
    private String name;

    /**
     * 是否缓存STUB.
     */
    private boolean cacheStub;

    /**
     * 连接RMI服务端时,认证服务的用户名 .
     */
    private String username;

    /**
     * 连接RMI服务端时,认证服务的密码.
     */
    private String password;

    /**
     * 超时时间（请在LAN环境使用）.
     * 0表示不超时.
     * -1 的话，表示不开启可靠的超时响应模式，以充分发挥LAN下面的高吞吐率.
     */
    private int opTimeOut;

    /**
     * 超时处理的并发线程池大小.
     */
    private int maxOpTimeOutThreads;
    /**
     * SO Timeout period.
     */
    private int soTimeout;

    /**
     * Reload property mapping.
     */
    private String reloadPropertyMapping;

    /**
     * @param reloadPropertyMapping the reloadPropertyMapping to set
     */
    public void setReloadPropertyMapping(String reloadPropertyMapping) {
        this.reloadPropertyMapping = reloadPropertyMapping;
    }

    /**
     * @return the reloadPropertyMapping
     */
    public String reloadPropertyMapping() {
        // Accessors carry the RmiProxy attribute names without a get prefix, so call sites read
        // the same as with the annotation.
        return reloadPropertyMapping;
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
     * @param activeOnStartUp
     *            the activeOnStartUp to set
     */
    public void setActiveOnStartUp(boolean activeOnStartUp) {
        this.activeOnStartUp = activeOnStartUp;
    }

    /**
     * @param refreshOnConnectFailure
     *            the refreshOnConnectFailure to set
     */
    public void setRefreshOnConnectFailure(boolean refreshOnConnectFailure) {
        this.refreshOnConnectFailure = refreshOnConnectFailure;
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
     * @param cacheStub
     *            the cacheStub to set
     */
    public void setCacheStub(boolean cacheStub) {
        this.cacheStub = cacheStub;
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
     * getServiceurl.
     */
    public String serviceUrl() {
        // The value is returned exactly as set. The resolver resolves placeholders on it before
        // building client info.
        return serviceUrl;
    }

    /**
     * getServiceinterface.
     */
    public Class serviceInterface() {
        return serviceInterface;
    }

    /**
     * getActiveonstartup.
     */
    public boolean activeOnStartUp() {
        return activeOnStartUp;
    }

    /**
     * getRefreshonconnectfailure.
     */
    public boolean refreshOnConnectFailure() {
        // This is false unless set, whereas RmiProxy defaults to true.
        return refreshOnConnectFailure;
    }

    /**
     * getTransactionsupport.
     */
    public boolean transactionSupport() {
        return transactionSupport;
    }

    /**
     * getTransactiontimeout.
     */
    public long transactionTimeOut() {
        // This is 0 unless set, whereas RmiProxy defaults to 60000.
        return transactionTimeOut;
    }

    /**
     * getName.
     */
    public String name() {
        // Name, username and password are null unless set, whereas the annotation defaults them to
        // an empty string.
        return name;
    }

    /**
     * getCachestub.
     */
    public boolean cacheStub() {
        // This is false unless set, whereas RmiProxy defaults to true (a cached stub).
        return cacheStub;
    }

    /**
     * getUsername.
     */
    public String username() {
        return username;
    }

    /**
     * getPassword.
     */
    public String password() {
        return password;
    }

    /**
     * getOpTimeOut.
     */
    public int opTimeOut() {
        // Unless set, this is 0, which per the field doc means no timeout. It is not the
        // annotation default of -1, which turns reliable-timeout mode off.
        return opTimeOut;
    }

    /**
     * getMaxOpTimeOutThreads.
     */
    public int maxOpTimeOutThreads() {
        // This is 0 unless set, whereas RmiProxy defaults to a pool of 12 threads.
        return maxOpTimeOutThreads;
    }

    /**
     * getSoTimeout.
     */
    public int soTimeout() {
        // This is 0 unless set, which matches the RmiProxy default.
        return soTimeout;
    }
}
