package com.baidu.bjf.remoting.rmi.annotation;

/**
 * 记录注解Class,作为远程RMI的Bean对外暴露的信息.
 *
 */
public class RmiServiceInfo {

    /**
     * 注册RMI服务的唯一名称,注册的完整访问URL为：rmi://host:servicePort/serviceName.
     */
    private String serviceName;

    /**
     * 用于被RMI远程调用的JAVA接口.
     */
    private Class serviceInterface;

    /**
     * 注册中心REGISTRY的端口号.
     */
    private String port;

    /**
     * 对外访问服务的端口号.
     */
    private String servicePort;

    /**
     * 返回注册的RMI服务应该以什么样的IP地址访问.
     */
    private String host;

    /**
     * 认证服务类名.
     */
    private String authenticator;

    /**
     * 认证服务类的Spring Bean名称.
     */
    private String authenticatorBeanName;

    /**
     * 事务服务类的Spring Bean名称.
     */
    private String transactionManagerBeanName;

    /**
     * 是否注册RMI调用轨迹拦截器.
     */
    private boolean registerTraceInterceptor;

    /**
     * 拦截器列表,需要传递Spring Bean名称列表.
     */
    private String[] interceptorBeanNames;

    /**
     * 事务超时时间(接受请求后,等待提交或者回滚的超时时间,ms).
     */
    private long transactionTimeOut;

    /**
     * Reload Property Mapping.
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
        // Accessors carry the RmiService attribute names without a get prefix, matching the
        // annotation.
        return reloadPropertyMapping;
    }
    /**
     * @param serviceName
     *            the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @param serviceInterface
     *            the serviceInterface to set
     */
    public void setServiceInterface(Class serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * @param servicePort
     *            the servicePort to set
     */
    public void setServicePort(String servicePort) {
        this.servicePort = servicePort;
    }

    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @param authenticator
     *            the authenticator to set
     */
    public void setAuthenticator(String authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * @param authenticatorBeanName
     *            the authenticatorBeanName to set
     */
    public void setAuthenticatorBeanName(String authenticatorBeanName) {
        this.authenticatorBeanName = authenticatorBeanName;
    }

    /**
     * @param transactionManagerBeanName
     *            the transactionManagerBeanName to set
     */
    public void setTransactionManagerBeanName(String transactionManagerBeanName) {
        this.transactionManagerBeanName = transactionManagerBeanName;
    }

    /**
     * @param registerTraceInterceptor
     *            the registerTraceInterceptor to set
     */
    public void setRegisterTraceInterceptor(boolean registerTraceInterceptor) {
        this.registerTraceInterceptor = registerTraceInterceptor;
    }

    /**
     * @param interceptorBeanNames
     *            the interceptorBeanNames to set
     */
    public void setInterceptorBeanNames(String[] interceptorBeanNames) {
        // The caller's array is stored by reference, not copied.
        this.interceptorBeanNames = interceptorBeanNames;
    }
    /**
     * @param transactionTimeOut
     *            the transactionTimeOut to set
     */
    public void setTransactionTimeOut(long transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

    /**
     * getServicename.
     */
    public String serviceName() {
        return serviceName;
    }

    /**
     * getServiceinterface.
     */
    public Class serviceInterface() {
        return serviceInterface;
    }

    /**
     * getPort.
     */
    public String port() {
        // The port is held as a String and is null unless set. RmiService defaults it to "1099".
        return port;
    }

    /**
     * getServiceport.
     */
    public String servicePort() {
        // This is null unless set. A value here is the externally mapped port and may differ from
        // port.
        return servicePort;
    }

    /**
     * getHost.
     */
    public String host() {
        return host;
    }

    /**
     * getAuthenticator.
     */
    public String authenticator() {
        return authenticator;
    }

    /**
     * getAuthenticatorbeanname.
     */
    public String authenticatorBeanName() {
        return authenticatorBeanName;
    }

    /**
     * getTransactionmanagerbeanname.
     */
    public String transactionManagerBeanName() {
        return transactionManagerBeanName;
    }

    /**
     * getRegistertraceinterceptor.
     */
    public boolean registerTraceInterceptor() {
        // This is false unless set, whereas RmiService defaults to true.
        return registerTraceInterceptor;
    }

    /**
     * getInterceptorbeannames.
     */
    public String[] interceptorBeanNames() {
        // This returns the stored array itself, so changes made by a caller show up here. It is
        // null unless set, whereas the annotation defaults to an empty array.
        return interceptorBeanNames;
    }

    /**
     * getTransactiontimeout.
     */
    public long transactionTimeOut() {
        // The unit is milliseconds, and this is 0 unless set. RmiService defaults it to 300000,
        // which is 5 minutes.
        return transactionTimeOut;
    }
}
