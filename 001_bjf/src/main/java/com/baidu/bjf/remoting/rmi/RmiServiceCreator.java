/*
 * Builds RMI client proxies and server exporters from annotation data. Placeholders are resolved
 * through the parser callback, and numeric settings are checked before any bean is initialized.
 * When a JSON property mapping is given, createRmiProxy and createRmiServiceExporter each pick a
 * reloadable variant and register it with every ConfigChangeManager bean, so configuration changes
 * reach it. On the proxy side an SSL invocation factory carries the credentials, and it is
 * switched to the XA one when transactions are on; on the server side a
 * GenericProxyRemoteInvocationExecutor carries the transaction manager, authenticator and
 * interceptor. Each builder calls afterPropertiesSet only after all of its setters have run.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.management.annotation.ServerManaged;
import com.baidu.bjf.remoting.general.GenericProxyRemoteInvocationExecutor;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxyInfo;
import com.baidu.bjf.remoting.rmi.annotation.RmiServiceInfo;
import com.baidu.bjf.remoting.support.ssl.Authenticator;
import com.baidu.bjf.remoting.support.ssl.MapAuthenticator;
import com.baidu.bjf.remoting.support.ssl.SslRemoteInvocationFactory;
import com.baidu.bjf.remoting.support.transaction.XASslRemoteInvocationFactory;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.cc.interfaces.ConfigChangeManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 创建RmiService和RmiProxy.
 */
public final class RmiServiceCreator {
    private static final Logger LOGGER = Logger
            .getLogger(RmiServiceCreator.class);
    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private RmiServiceCreator() {
        
    }
    
    /**
     * Returns a fully initialized proxy factory bean. Every annotation value it checks throws
     * before afterPropertiesSet is reached.
     */
    public static MultiInterfacesRmiProxyFactoryBean createRmiProxy(
            RmiProxyInfo rmiProxy, Object bean, String beanName,
            ConfigurableListableBeanFactory beanFactory,
            AbstractAnnotationParserCallback callback,
            ConnectionManaged connectionInfo) {
        
        String reloadPropertyMapping = rmiProxy.reloadPropertyMapping();
        MultiInterfacesRmiProxyFactoryBean proxyBean = createReloadableRmiProxyFacotryBeanfNeed(
                beanName, beanFactory, reloadPropertyMapping);

        // Connection metadata must be set before the closing afterPropertiesSet, so that
        // initialization sees it.
        if (connectionInfo != null) {
            proxyBean.setConnectionName(connectionInfo.connectionName());
            proxyBean.setType(connectionInfo.type());
            proxyBean.setProjectName(connectionInfo.projectName());
        }
        String serviceUrl = rmiProxy.serviceUrl();
        // The blank check runs on the raw annotation text, so a placeholder that resolves to a
        // blank value is not caught here.
        if (StringUtils.isBlank(serviceUrl)) {
            throw new RuntimeException(
                    "@RmiProxy create failed property 'serviceUrl' is null");
        }

        // Literal values only produce error log lines here; they are never rejected.
        checkPlaceHolder(rmiProxy, beanName, callback);

        serviceUrl = callback.parsePlaceholder(serviceUrl);
        proxyBean.setServiceUrl(serviceUrl);
        proxyBean.setServiceInterface(rmiProxy.serviceInterface());
        proxyBean
                .setRefreshStubOnConnectFailure(rmiProxy
                        .refreshOnConnectFailure());
        proxyBean.setLookupStubOnStartup(rmiProxy.activeOnStartUp());

        proxyBean.setOpTimeout(rmiProxy.opTimeOut());

        // Zero is rejected along with negatives, so at least one timeout thread is required; the
        // soTimeout check below does accept zero.
        if (rmiProxy.maxOpTimeOutThreads() <= 0) {
            throw new IllegalArgumentException(
                    "invalid 'maxOpTimeOutThreads' property value is negitive is not allowed. maxOpTimeOutThreads="
                            + rmiProxy.maxOpTimeOutThreads());
        }
        // 设置最大的线程池运行线程数
        proxyBean.setMaxOpTimeOutRunSize(rmiProxy.maxOpTimeOutThreads());

        if (rmiProxy.soTimeout() < 0) {
            throw new IllegalArgumentException(
                    "invalid 'soTimeout' property value is negitive is not allowed. soTimeout="
                            + rmiProxy.soTimeout());
        }
        proxyBean.setSoTimeout(rmiProxy.soTimeout());

        SslRemoteInvocationFactory riFactory;
        // With transactions on, the XA factory takes the transaction timeout, and the name of
        // TransactionManager is added as an extra interface of the proxy.
        if (rmiProxy.transactionSupport()) {
            XASslRemoteInvocationFactory xariFactory = new XASslRemoteInvocationFactory();
            xariFactory.setTransactionTimeOut(rmiProxy.transactionTimeOut());
            riFactory = xariFactory;
            List<String> extraInterfaces = new ArrayList<String>(1);
            extraInterfaces.add(TransactionManager.class.getName());
            proxyBean.setExtraInterfaces(extraInterfaces);
        } else {
            riFactory = new SslRemoteInvocationFactory();
        }

        // Username and password are set only when non-blank, and both go through placeholder
        // resolution first.
        if (StringUtils.isNotBlank(rmiProxy.username())) {
            riFactory.setUserName(callback.parsePlaceholder(rmiProxy
                    .username()));
        }

        if (StringUtils.isNotBlank(rmiProxy.password())) {
            riFactory
                    .setPassword(callback.parsePlaceholder(rmiProxy.password()));
        }
        proxyBean.setCacheStub(rmiProxy.cacheStub());
        proxyBean.setRemoteInvocationFactory(riFactory);

        proxyBean.setInterceptor(callback.getRemoteInvocationInterceptor());

        // Called last so that initialization sees every property set above, including the
        // invocation factory and the interceptor.
        proxyBean.afterPropertiesSet();
        return proxyBean;
    }

    /**
     * Returns a ReloadableRmiProxyFactoryBean when the mapping text is non-blank, otherwise a
     * plain MultiInterfacesRmiProxyFactoryBean. The text must be a JSON object of string values,
     * e.g. {"a":"b"} gives a one-entry map; malformed JSON is rethrown with the offending text in
     * its message.
     */
    protected static MultiInterfacesRmiProxyFactoryBean createReloadableRmiProxyFacotryBeanfNeed(
            String beanName, ConfigurableListableBeanFactory beanFactory,
            String reloadPropertyMapping) {
        MultiInterfacesRmiProxyFactoryBean proxyBean;
        if (StringUtils.isNotBlank(reloadPropertyMapping)) {

            Gson gson = new Gson();
            Map<String, String> propertyMapping = null;
            try {
                propertyMapping = gson.fromJson(reloadPropertyMapping,
                        new TypeToken<Map<String, String>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                throw new JsonSyntaxException(
                        "Invalid reloadPropertyMapping property value in json format:'"
                                + reloadPropertyMapping + "' due to "
                                + e.getMessage(), e);
            }

            ReloadableRmiProxyFactoryBean proxy = new ReloadableRmiProxyFactoryBean();
            proxy.setPropertyMapping(propertyMapping);
            proxyBean = proxy;
            // The reloadable proxy is registered under beanName, so a change manager can route
            // item changes to this instance.
            addToConfigChangeManager(beanName, beanFactory, proxy);
        } else {
            proxyBean = new MultiInterfacesRmiProxyFactoryBean();
        }
        return proxyBean;
    }

    /**
     * Registers the reloadable object with every ConfigChangeManager bean in the factory. When
     * there are none, nothing is registered and no error is raised.
     */
    protected static void addToConfigChangeManager(String beanName,
            ConfigurableListableBeanFactory beanFactory,
            ConfiguationReloadable configReloadable) {

        Map beansMap = beanFactory.getBeansOfType(ConfigChangeManager.class);
        if (beansMap != null) {
            Collection<?> beans = beansMap.values();
            for (Object object : beans) {
                ConfigChangeManager parser = (ConfigChangeManager) object;
                parser.addConfigItemChangeCallable(beanName, configReloadable);
            }
        }
    }

    private static void logNoPlaceHolder(String message) {
        LOGGER.error("###-->" + message);
    }

    /**
     * Checks serviceUrl, name and password, logging an error line for each one that lacks a
     * placeholder; it never throws.
     */
    private static void checkPlaceHolder(RmiProxyInfo rmiProxy,
            String beanName, AbstractAnnotationParserCallback callback) {
        
        if (!callback.hasPlaceholder(rmiProxy.serviceUrl())) {
            String message = "Annotation RmiProxy 'serviceUrl' property on field/method for target '"
                    + beanName + "' is not use placeholder.";
            
            logNoPlaceHolder(message);
        }
        
        if (!callback.hasPlaceholder(rmiProxy.name())) {
            String message = "Annotation RmiProxy 'name' property on field/method for target '"
                    + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }
        
        if (!callback.hasPlaceholder(rmiProxy.password())) {
           String message = "Annotation RmiProxy 'password' property on field/method for target '"
                   + beanName + "' is not use placeholder.";
           logNoPlaceHolder(message);
       }
    }

    /**
     * Runs the same check for the exporter's port, servicePort and host, and it also only logs.
     */
    private static void checkPlaceHolder(RmiServiceInfo rmiService,
            String beanName, AbstractAnnotationParserCallback callback) {
        if (!callback.hasPlaceholder(rmiService.port())) {
            String message = "Annotation RmiService 'port' property for target '"
                    + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }
        
        if (!callback.hasPlaceholder(rmiService.servicePort())) {
            String message = "Annotation RmiService 'servicePort' property for target '"
                    + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }
        
        if (!callback.hasPlaceholder(rmiService.host())) {
            String message = "Annotation RmiService 'host' property for target '"
                    + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }
    }
    
    /**
     * Builds and initializes a SmartRmiServiceExporter, or its reloadable subclass when a JSON
     * mapping is given. It then attaches an invocation executor configured from the annotation.
     */
    public static RmiServiceExporter createRmiServiceExporter(
            RmiServiceInfo rmiService, Object bean, String beanName,
            ConfigurableListableBeanFactory beanFactory,
            AbstractAnnotationParserCallback callback,
            ServerManaged serverManaged) throws Exception {

        String reloadPropertyMapping = rmiService.reloadPropertyMapping();
        SmartRmiServiceExporter exporter;
        if (StringUtils.isNotBlank(reloadPropertyMapping)) {

            Gson gson = new Gson();
            Map<String, String> propertyMapping = null;
            try {
                propertyMapping = gson.fromJson(reloadPropertyMapping,
                        new TypeToken<Map<String, String>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                throw new JsonSyntaxException(
                        "Invalid reloadPropertyMapping property value in json format:'"
                                + reloadPropertyMapping + "' due to "
                                + e.getMessage(), e);
            }

            ReloadableRmiServiceExporter reloadableExporter = new ReloadableRmiServiceExporter();
            reloadableExporter.setPropertyMapping(propertyMapping);
            exporter = reloadableExporter;
            addToConfigChangeManager(beanName, beanFactory, reloadableExporter);
        } else {
            exporter = new SmartRmiServiceExporter();
        }

        exporter.setServiceInterface(rmiService.serviceInterface());
        exporter.setService(bean);

        // This runs before setServiceName because the exporter falls back to the service name only
        // while its own name is blank. With this order, a blank ServerManaged value still ends up
        // replaced by the service name.
        if (serverManaged != null) {
            exporter.setName(serverManaged.value());
        }

        exporter.setServiceName(callback.parsePlaceholder(rmiService
                .serviceName()));
        
        checkPlaceHolder(rmiService, beanName, callback);
        
        // The registry port is mandatory: a blank or non-numeric value such as "abc" makes
        // parseInt fail, and that is rethrown as an IllegalArgumentException naming the bean.
        String port = callback.parsePlaceholder(rmiService.port());
        
        int iPort = 0;
        try {
            iPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("create bean " + beanName
                    + "failed, invalid service port:" + port, e);
        }
        exporter.setRegistryPort(iPort);
        
        // servicePort is optional; when it resolves to blank, the exporter keeps its own default.
        String servicePort = callback.parsePlaceholder(rmiService.servicePort());
        if (StringUtils.isNotBlank(servicePort)) {
            int iServicePort = 0;
            try {
                iServicePort = Integer.parseInt(servicePort);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("create bean " + beanName
                        + "failed, invalid service servicePort:" + servicePort, e);
            }
            
            exporter.setServicePort(iServicePort);
        }
        
        // Placeholder resolution runs only when the raw host is non-blank; otherwise no registry
        // host is set.
        String host = rmiService.host();
        if (StringUtils.isNotBlank(host)) {
            host = callback.parsePlaceholder(host);
            exporter.setRegistryHost(host);
        }

        GenericProxyRemoteInvocationExecutor executor = new GenericProxyRemoteInvocationExecutor();
        executor.setInterceptor(callback
                .getRemoteInvocationExecutorInterceptor());
        String txbeanName = rmiService.transactionManagerBeanName();
        // The bean name is resolved through placeholders and the bean is cast to
        // PlatformTransactionManager, so a bean of another type fails with ClassCastException.
        if (StringUtils.isNotBlank(txbeanName)) {

            Object tx = beanFactory.getBean(callback.parsePlaceholder(txbeanName));
            executor.setTransactionManager((PlatformTransactionManager) tx);
        }

        // The result is null when neither an authenticator bean nor an inline list is configured,
        // and then the executor is left without one.
        Authenticator authenticator = getAuthenticator(rmiService, beanFactory,
                callback);

        if (authenticator != null) {
            executor.setAuthenticator(authenticator);
        }
        
        exporter.setRegisterTraceInterceptor(rmiService.registerTraceInterceptor());

        // Interceptor bean names are looked up exactly as given, without placeholder resolution,
        // and kept in annotation order.
        String[] interceptorNames = rmiService.interceptorBeanNames();
        if (ArrayUtils.isEmpty(interceptorNames) == false) {

            Object[] interceptors = new Object[interceptorNames.length];
            for (int i = 0; i < interceptorNames.length; i++) {
                interceptors[i] = beanFactory.getBean(interceptorNames[i]);
            }

            exporter.setInterceptors(interceptors);
        }

        executor.setTransactionTimeOut(rmiService.transactionTimeOut());

        executor.setIgnoreProxyBean(false);
        executor.setBeanFactory(beanFactory);
        // built with new, so started here: this starts its cleaner of expired transactions
        executor.afterPropertiesSet();

        exporter.afterPropertiesSet();

        exporter.setRemoteInvocationExecutor(executor);
        return exporter;
    }

    /**
     * A non-blank authenticator bean name takes precedence; only otherwise is the inline
     * authenticator string parsed into a MapAuthenticator.
     */
    private static Authenticator getAuthenticator(RmiServiceInfo rmiService,
            ConfigurableListableBeanFactory beanFactory,
            AbstractAnnotationParserCallback callback) {
        Authenticator authenticator;
        String beanName = callback.parsePlaceholder(rmiService.authenticatorBeanName());
        if (StringUtils.isNotBlank(beanName)) {
            authenticator = (Authenticator) beanFactory.getBean(beanName,
                    Authenticator.class);
            return authenticator;
        }

        String authString = callback.parsePlaceholder(rmiService.authenticator());
        Map<String, String> authMap = toMap(authString);
        if (authMap != null) {
            return new MapAuthenticator(authMap);
        }
        
        return null;
    }
    
    /**
     * Parses comma-separated key=value pairs, e.g. "u1=p1,u2=p2" gives two entries, u1 to p1 and
     * u2 to p2. Items without '=' are skipped, in "a=b=c" only b is kept as the value, and a
     * repeated key keeps its last value. Blank input yields null rather than an empty map.
     */
    private static Map<String, String> toMap(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }

        String[] strs = str.split(",");
        Map<String, String> mapRet = new HashMap<String, String>(strs.length);

        for (String string : strs) {
            if (string.indexOf("=") != -1) {
                String[] keyvalue = string.split("=", -1);
                mapRet.put(keyvalue[0], keyvalue[1]);
            }
        }

        return mapRet;
    }

}
