/*
 * Serializable value holder that describes one client proxy: its service URL, call timeout, limit
 * on timed-out threads, target interface and target declaration string. Each constructor fills
 * more of these fields than the last, and the rest are set through the setters.
 */
package com.baidu.bjf.remoting;

import java.io.Serializable;

/**
 * 客户端代理监控对象
 * 
 */
public class RemoteClientInfo implements Serializable {

    private static final long serialVersionUID = -7497682336028608703L;

    /**
     * 服务地址
     */
    private String serviceUrl;

    /**
     * 调用超时时间
     */
    private int opTimeOut = -1;

    /**
     * 最大允许超时线程数
     */
    private int maxOpTimeOutThreads;

    /**
     * 调用的目标接口
     */
    private Class<?> interfaceClass;

    /**
     * 目标接口声明
     */
    private String target;

    /**
     * Only the URL is set here, so opTimeOut keeps its default of -1, maxOpTimeOutThreads is 0 and
     * interfaceClass is null.
     */
    public RemoteClientInfo(final String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Leaves interfaceClass and target null.
     */
    public RemoteClientInfo(final String serviceUrl, final int opTimeOut,
            final int maxOpTimeOutThreads) {
        this.serviceUrl = serviceUrl;
        this.opTimeOut = opTimeOut;
        this.maxOpTimeOutThreads = maxOpTimeOutThreads;
    }

    /**
     * No constructor sets target, so it stays null until setTarget is called.
     */
    public RemoteClientInfo(final String serviceUrl, final int opTimeOut,
            final int maxOpTimeOutThreads, final Class<?> interfaceClass) {
        this.serviceUrl = serviceUrl;
        this.opTimeOut = opTimeOut;
        this.maxOpTimeOutThreads = maxOpTimeOutThreads;
        this.interfaceClass = interfaceClass;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(final String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Returns -1 when no timeout was given, for example after the single-argument constructor.
     */
    public int getOpTimeOut() {
        return opTimeOut;
    }

    public void setOpTimeOut(final int opTimeOut) {
        this.opTimeOut = opTimeOut;
    }

    public int getMaxOpTimeOutThreads() {
        return maxOpTimeOutThreads;
    }

    public void setMaxOpTimeOutThreads(final int maxOpTimeOutThreads) {
        this.maxOpTimeOutThreads = maxOpTimeOutThreads;
    }

    public Class<?> getInterfaceClass() {
        return interfaceClass;
    }

    public void setInterfaceClass(final Class<?> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(final String target) {
        this.target = target;
    }
}
