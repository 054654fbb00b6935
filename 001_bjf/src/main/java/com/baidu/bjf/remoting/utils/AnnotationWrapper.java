/*
 * Copies the attribute values of the RMI and Mcpack proxy and service annotations into mutable
 * Info objects, with one static method for each annotation type. Each method returns null for a
 * null annotation. Otherwise it builds a fresh Info and fills it one setter at a time from the
 * matching annotation attribute. Callers then work with the Info objects, which can be adjusted or
 * built by hand, whereas an annotation instance is read-only.
 */
package com.baidu.bjf.remoting.utils;

import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcProxy;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcProxyInfo;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcService;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcServiceInfo;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxy;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxyInfo;
import com.baidu.bjf.remoting.rmi.annotation.RmiService;
import com.baidu.bjf.remoting.rmi.annotation.RmiServiceInfo;

/**
 * RPC注解信息转换类.
 * 
 */
public class AnnotationWrapper {
    
    /**
     * A null annotation, as returned by a lookup that found nothing, yields null, so callers can
     * pass the lookup result straight in.
     */
    public static RmiProxyInfo wrapRmiProxy(RmiProxy rmiAnnotation) {
        if (rmiAnnotation == null) {
            return null;
        }

        // A new RmiProxyInfo is created on every call, so changing one result never alters
        // another.
        RmiProxyInfo rmiProxy = new RmiProxyInfo();
        rmiProxy.setActiveOnStartUp(rmiAnnotation.activeOnStartUp());
        rmiProxy.setCacheStub(rmiAnnotation.cacheStub());
        rmiProxy.setMaxOpTimeOutThreads(rmiAnnotation.maxOpTimeOutThreads());
        rmiProxy.setName(rmiAnnotation.name());
        rmiProxy.setOpTimeOut(rmiAnnotation.opTimeOut());
        rmiProxy.setPassword(rmiAnnotation.password());
        rmiProxy.setRefreshOnConnectFailure(rmiAnnotation.refreshOnConnectFailure());
        rmiProxy.setServiceInterface(rmiAnnotation.serviceInterface());
        rmiProxy.setServiceUrl(rmiAnnotation.serviceUrl());
        rmiProxy.setSoTimeout(rmiAnnotation.soTimeout());
        rmiProxy.setTransactionSupport(rmiAnnotation.transactionSupport());
        rmiProxy.setTransactionTimeOut(rmiAnnotation.transactionTimeOut());
        rmiProxy.setUsername(rmiAnnotation.username());
        // Only attributes named in these setter calls reach the Info; a new attribute on RmiProxy
        // stays unused until a matching line is added here.
        rmiProxy.setReloadPropertyMapping(rmiAnnotation.reloadPropertyMapping());

        return rmiProxy;
    }
    
    /**
     * Null in gives null out, as with the proxy variant.
     */
    public static RmiServiceInfo wrapRmiService(RmiService rmiAnnotation) {
        if (rmiAnnotation == null) {
            return null;
        }
        
        // The host, port, servicePort and interceptor bean names are copied as the annotation
        // gives them, without defaults applied or checks made here.
        RmiServiceInfo rmiService = new RmiServiceInfo();
        rmiService.setAuthenticator(rmiAnnotation.authenticator());
        rmiService.setAuthenticatorBeanName(rmiAnnotation.authenticatorBeanName());
        rmiService.setHost(rmiAnnotation.host());
        rmiService.setInterceptorBeanNames(rmiAnnotation.interceptorBeanNames());
        rmiService.setPort(rmiAnnotation.port());
        rmiService.setRegisterTraceInterceptor(rmiAnnotation.registerTraceInterceptor());
        rmiService.setServiceInterface(rmiAnnotation.serviceInterface());
        rmiService.setServiceName(rmiAnnotation.serviceName());
        rmiService.setServicePort(rmiAnnotation.servicePort());
        rmiService.setTransactionManagerBeanName(rmiAnnotation.transactionManagerBeanName());
        rmiService.setTransactionTimeOut(rmiAnnotation.transactionTimeOut());
        rmiService.setReloadPropertyMapping(rmiAnnotation.reloadPropertyMapping());
        
        return rmiService;
    }
    
    /**
     * Same pattern for Mcpack proxies: null gives null, otherwise a new Info filled attribute by
     * attribute.
     */
    public static McpackRpcProxyInfo wrapMcpackRpcProxy(McpackRpcProxy mcpackRpcProxy) {
        if (mcpackRpcProxy == null) {
            return null;
        }

        McpackRpcProxyInfo mcpackRpcProxyInfo = new McpackRpcProxyInfo();
        mcpackRpcProxyInfo.setConnectionTimeout(mcpackRpcProxy.connectionTimeout());
        mcpackRpcProxyInfo.setMaxOpTimeOutThreads(mcpackRpcProxy.maxOpTimeOutThreads());
        mcpackRpcProxyInfo.setName(mcpackRpcProxy.name());
        mcpackRpcProxyInfo.setOpTimeOut(mcpackRpcProxy.opTimeOut());
        mcpackRpcProxyInfo.setPassword(mcpackRpcProxy.password());
        mcpackRpcProxyInfo.setServiceInterface(mcpackRpcProxy.serviceInterface());
        mcpackRpcProxyInfo.setServiceUrl(mcpackRpcProxy.serviceUrl());
        mcpackRpcProxyInfo.setSoTimeout(mcpackRpcProxy.soTimeout());
        mcpackRpcProxyInfo.setTransactionSupport(mcpackRpcProxy.transactionSupport());
        mcpackRpcProxyInfo.setTransactionTimeOut(mcpackRpcProxy.transactionTimeOut());
        mcpackRpcProxyInfo.setUsername(mcpackRpcProxy.username());
        // enableMcpack and autoWrapClass are set only on this Mcpack proxy path; the RMI proxy
        // copy has no counterpart for them.
        mcpackRpcProxyInfo.setEnableMcpack(mcpackRpcProxy.enableMcpack());
        mcpackRpcProxyInfo.setAutoWrapClass(mcpackRpcProxy.autoWrapClass());
        mcpackRpcProxyInfo.setReloadPropertyMapping(mcpackRpcProxy.reloadPropertyMapping());

        return mcpackRpcProxyInfo;
    }
    
    /**
     * Null gives null, as with the other three wrap methods.
     */
    public static McpackRpcServiceInfo wrapMcpackRpcService(McpackRpcService service) {
        if (service == null) {
            return null;
        }
        
        // Only five values are set on this Info: authenticator, authenticatorBeanName,
        // serviceInterface, transactionManagerBeanName and transactionTimeOut.
        McpackRpcServiceInfo mcpackRpcServiceInfo = new McpackRpcServiceInfo();
        mcpackRpcServiceInfo.setAuthenticator(service.authenticator());
        mcpackRpcServiceInfo.setAuthenticatorBeanName(service.authenticatorBeanName());
        mcpackRpcServiceInfo.setServiceInterface(service.serviceInterface());
        mcpackRpcServiceInfo.setTransactionManagerBeanName(service.transactionManagerBeanName());
        // Any other attribute of McpackRpcService is not carried into the result.
        mcpackRpcServiceInfo.setTransactionTimeOut(service.transactionTimeOut());
        
        return mcpackRpcServiceInfo;
    }
    
}
