/*
 * Builds RemoteClientInfo records that describe a remote client proxy. Each record holds the
 * service URL plus the operation timeout, the timeout thread limit and the service interface.
 * These come from an Mcpack or RMI proxy Info object, or straight from a WebServiceProxy or
 * McpackRpcProxy annotation. Eight overloads pair each of these four sources with either a Method
 * or a Field injection point. When the member is non-null, every overload also sets a target
 * string made of the declaring class name, a "#" and the member name.
 */
package com.baidu.bjf.remoting.utils;

import com.baidu.bjf.remoting.RemoteClientInfo;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcProxy;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcProxyInfo;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxyInfo;
import com.baidu.bjf.remoting.ws.annotation.WebServiceProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 远程客户端信息类.
 * 
 */
public final class RemoteClientInfoUtils {

    /**
     * The class has no instances; only its static factory methods are used.
     */
    private RemoteClientInfoUtils() {
    }

    /**
     * Separates the class and member in the target string, for example
     * com.example.Client#orderService for a field or com.example.Client#setOrderService() for a
     * method.
     */
    private static final String MEMBER_SPLIT = "#";

    /**
     * The settings object must be non-null, because its values are read before any other check;
     * the method, however, may be null.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final McpackRpcProxyInfo mcpackRpcProxy, final Method method) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, mcpackRpcProxy.opTimeOut(),
                mcpackRpcProxy.maxOpTimeOutThreads(), mcpackRpcProxy.serviceInterface());
        // A null method leaves the target unset, so the record carries only the URL, timeouts and
        // interface.
        if (method != null) {
            // Method targets get a trailing "()" and no parameter types, so overloaded methods in
            // one class produce the same target.
            String target = method.getDeclaringClass().getName() + MEMBER_SPLIT
                    + method.getName() + "()";
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Same construction as the Mcpack Info variant, with the values taken from RmiProxyInfo.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final RmiProxyInfo rmiProxy, final Method method) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, rmiProxy.opTimeOut(),
                rmiProxy.maxOpTimeOutThreads(), rmiProxy.serviceInterface());
        if (method != null) {
            String target = method.getDeclaringClass().getName() + MEMBER_SPLIT
                    + method.getName() + "()";
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Field variant: the target has no "()", so a field and a method can be told apart by the
     * suffix.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final McpackRpcProxyInfo mcpackRpcProxy, final Field field) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, mcpackRpcProxy.opTimeOut(),
                mcpackRpcProxy.maxOpTimeOutThreads(), mcpackRpcProxy.serviceInterface());
        if (field != null) {
            // For example, a field named orderService in com.example.Client gives
            // com.example.Client#orderService.
            String target = field.getDeclaringClass().getName() + MEMBER_SPLIT + field.getName();
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Same as the Mcpack field variant, with the values taken from RmiProxyInfo.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final RmiProxyInfo rmiProxy, final Field field) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, rmiProxy.opTimeOut(),
                rmiProxy.maxOpTimeOutThreads(), rmiProxy.serviceInterface());
        if (field != null) {
            String target = field.getDeclaringClass().getName() + MEMBER_SPLIT + field.getName();
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Here the values are read directly from the WebServiceProxy annotation, because no Info
     * wrapper is used for this protocol.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final WebServiceProxy webServiceProxy, final Method method) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, webServiceProxy.opTimeOut(),
                webServiceProxy.maxOpTimeOutThreads(), webServiceProxy.serviceInterface());
        if (method != null) {
            String target = method.getDeclaringClass().getName() + MEMBER_SPLIT
                    + method.getName() + "()";
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Field form of the web service variant; a null field leaves the target unset.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final WebServiceProxy webServiceProxy, final Field field) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, webServiceProxy.opTimeOut(),
                webServiceProxy.maxOpTimeOutThreads(), webServiceProxy.serviceInterface());
        if (field != null) {
            String target = field.getDeclaringClass().getName() + MEMBER_SPLIT + field.getName();
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * This overload reads from the raw McpackRpcProxy annotation, so it needs no conversion to
     * McpackRpcProxyInfo first.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final McpackRpcProxy mcpackRpcProxy, final Method method) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, mcpackRpcProxy.opTimeOut(),
                mcpackRpcProxy.maxOpTimeOutThreads(), mcpackRpcProxy.serviceInterface());
        if (method != null) {
            String target = method.getDeclaringClass().getName() + MEMBER_SPLIT
                    + method.getName() + "()";
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }

    /**
     * Field form of the raw annotation variant.
     */
    public static RemoteClientInfo createRemoteClientInfo(final String serviceUrl,
            final McpackRpcProxy mcpackRpcProxy, final Field field) {
        RemoteClientInfo clientInfo = new RemoteClientInfo(serviceUrl, mcpackRpcProxy.opTimeOut(),
                mcpackRpcProxy.maxOpTimeOutThreads(), mcpackRpcProxy.serviceInterface());
        if (field != null) {
            String target = field.getDeclaringClass().getName() + MEMBER_SPLIT + field.getName();
            clientInfo.setTarget(target);
        }

        return clientInfo;
    }
}
