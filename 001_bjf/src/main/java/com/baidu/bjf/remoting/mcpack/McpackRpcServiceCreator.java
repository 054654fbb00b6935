/*
 * Builds the server-side exporter and the client-side proxy described by the McpackRpcService and
 * McpackRpcProxyInfo annotations, resolving placeholders through the parser callback and
 * referenced beans through the bean factory. Both exporter methods configure a
 * GenericProxyRemoteInvocationExecutor with an optional transaction manager, an authenticator, a
 * transaction timeout and an interceptor. One attaches the executor to a new RpcExporter; the
 * other records it in an RpcExporter bean definition. The proxy path first chooses a plain or
 * reloadable proxy factory bean, then validates and copies the annotation values. It then attaches
 * an SSL or XA remote invocation factory and calls afterPropertiesSet last.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.remoting.general.GenericProxyRemoteInvocationExecutor;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcProxyInfo;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcService;
import com.baidu.bjf.remoting.mcpack.annotation.McpackRpcServiceAnnotationResolver;
import com.baidu.bjf.remoting.mcpack.server.RpcExporter;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.transaction.PlatformTransactionManager;

public final class McpackRpcServiceCreator {
    private static final Logger LOGGER = Logger.getLogger(McpackRpcServiceCreator.class);

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private McpackRpcServiceCreator() {

    }

    /**
     * create RpcExporter
     * @param mcpackRpcService McpackRpcService annotation
     * @param bean spring bean
     * @param beanName spring beanName
     * @param callback AbstractAnnotationParserCallback
     * @return RpcExporter instance
     */
    public static RpcExporter createMcpackRpcServiceExporter(McpackRpcService mcpackRpcService,
                                                                    Object bean,
                                                                    String beanName,
                                                                    ConfigurableListableBeanFactory beanFactory,
                                                                    AbstractAnnotationParserCallback callback)
                                                                    throws Exception {
        // The executor is fully configured and initialised here, before it is attached to the
        // exporter that is returned.
        RpcExporter rpcExporter = new RpcExporter();
        rpcExporter.setServiceInterfaceName(mcpackRpcService.serviceInterface().getName());
        rpcExporter.setServiceBean(bean);

        GenericProxyRemoteInvocationExecutor executor = new GenericProxyRemoteInvocationExecutor();
        String txbeanName = mcpackRpcService.transactionManagerBeanName();
        // The name is checked for blankness before placeholder parsing, so a placeholder that
        // resolves to blank still reaches getBean; the bean found must be a
        // PlatformTransactionManager or the cast throws ClassCastException.
        if (StringUtils.isNotBlank(txbeanName)) {
            Object tx = beanFactory.getBean(callback.parsePlaceholder(txbeanName));
            executor.setTransactionManager((PlatformTransactionManager)tx);
        }

        // When neither an authenticator bean nor an inline list is configured, the setter is
        // skipped and the executor keeps its own default.
        Authenticator authenticator = getAuthenticator(mcpackRpcService, beanFactory, callback);
        if (authenticator != null) {
            executor.setAuthenticator(authenticator);
        }
        executor.setTransactionTimeOut(mcpackRpcService.transactionTimeOut());
        executor.setInterceptor(callback.getRemoteInvocationExecutorInterceptor());
        executor.setBeanFactory(beanFactory);
        // Called after every setter so the executor initialises with the complete configuration.
        executor.afterPropertiesSet();

        rpcExporter.setRemoteInvocationExecutor(executor);
        return rpcExporter;
    }

    private static Authenticator getAuthenticator(McpackRpcService mcpackRpcService,
            ConfigurableListableBeanFactory beanFactory
            , AbstractAnnotationParserCallback callback) {
        // A named authenticator bean takes precedence over the inline list; here placeholders are
        // resolved before the blank check, and getBean fails if the bean is not an Authenticator.
        String beanName = callback.parsePlaceholder(mcpackRpcService.authenticatorBeanName());
        if (StringUtils.isNotBlank(beanName)) {
            Authenticator authenticator = (Authenticator) beanFactory.getBean(beanName, Authenticator.class);
            return authenticator;
        }

        // Example: an inline value of "u1=p1,u2=p2" becomes a MapAuthenticator with two entries,
        // while a blank value gives null and no authenticator at all.
        String authString = callback.parsePlaceholder(mcpackRpcService.authenticator());
        Map<String, String> authMap = toMap(authString);
        if (authMap != null) {
            return new MapAuthenticator(authMap);
        }

        return null;
    }

    /**
     * create RpcProxyFactoryBean
     */
    public static MultiInterfacesMcpackRpcProxyFactoryBean createMcpackRpcProxy(
                            McpackRpcProxyInfo mcpackRpcProxy,
                            Object bean,
                            String beanName,
                            ConfigurableListableBeanFactory beanFactory,
                            AbstractAnnotationParserCallback callback,
                            ConnectionManaged connectionInfo) {
        // A non-blank reloadPropertyMapping selects a reloadable proxy bean that is registered for
        // configuration changes; otherwise a plain multi-interface proxy bean is used.
        String reloadPropertyMapping = mcpackRpcProxy.reloadPropertyMapping();
        MultiInterfacesMcpackRpcProxyFactoryBean proxyBean =
                createReloadableMcpackRpcProxyFacotryBeanIfNeed(beanName, beanFactory,
                        reloadPropertyMapping);

        // Connection management settings are optional and copied only when that annotation is
        // present.
        if (connectionInfo != null) {
            proxyBean.setConnectionName(connectionInfo.connectionName());
            proxyBean.setType(connectionInfo.type());
            proxyBean.setProjectName(connectionInfo.projectName());
        }
        proxyBean.setAutoWrapClass(mcpackRpcProxy.autoWrapClass());

        String serviceUrl = mcpackRpcProxy.serviceUrl();
        // The blank check runs on the raw value before placeholder resolution, so a placeholder
        // that resolves to blank is not caught here.
        if (StringUtils.isBlank(serviceUrl)) {
            throw new RuntimeException("@McpackRpcProxy create failed property 'serviceUrl' is null");
        }
        // Missing placeholders in serviceUrl, name or password are only logged; creation
        // continues.
        checkPlaceHolder(mcpackRpcProxy, beanName, callback);
        serviceUrl = callback.parsePlaceholder(serviceUrl);
        proxyBean.setServiceUrl(serviceUrl);
        proxyBean.setServiceInterface(mcpackRpcProxy.serviceInterface());
        proxyBean.setOpTimeOut(mcpackRpcProxy.opTimeOut());
        proxyBean.setEnableMcpack(mcpackRpcProxy.enableMcpack());
        // This value becomes the maximum size of the pool for timed calls, so zero is rejected
        // along with negatives, whereas soTimeout and connectionTimeout below accept zero.
        if (mcpackRpcProxy.maxOpTimeOutThreads()<=0) {
            throw new IllegalArgumentException("invalid 'maxOpTimeOutThreads' property value is negitive " +
                    "is not allowed. maxOpTimeOutThreads=" + mcpackRpcProxy.maxOpTimeOutThreads());
        }
        proxyBean.setMaxOpTimeOutRunSize(mcpackRpcProxy.maxOpTimeOutThreads());
        if (mcpackRpcProxy.soTimeout()<0) {
            throw new IllegalArgumentException("invalid 'soTimeout' property value is negitive is not allowed. " +
                    "soTimeout=" + mcpackRpcProxy.soTimeout());
        }
        proxyBean.setSoTimeout(mcpackRpcProxy.soTimeout());
        if (mcpackRpcProxy.connectionTimeout()<0) {
            throw new IllegalArgumentException("invalid 'connectionTimeout' property value is negitive " +
                    "is not allowed. connectionTimeout=" + mcpackRpcProxy.connectionTimeout());
        }
        proxyBean.setConnectionTimeout(mcpackRpcProxy.connectionTimeout());

        SslRemoteInvocationFactory riFactory;
        // With transaction support the XA factory is used and TransactionManager is added as an
        // extra proxy interface, so the returned proxy can also be cast to it.
        if (mcpackRpcProxy.transactionSupport()) {
            XASslRemoteInvocationFactory xariFactory = new XASslRemoteInvocationFactory();
            xariFactory.setTransactionTimeOut(mcpackRpcProxy.transactionTimeOut());
            riFactory = xariFactory;
            List<String> extraInterfaces = new ArrayList<String>(1);
            extraInterfaces.add(TransactionManager.class.getName());
            proxyBean.setExtraInterfaces(extraInterfaces);
        } else {
            riFactory = new SslRemoteInvocationFactory();
        }
        // Credentials are set only when given, with placeholders resolved first.
        if (StringUtils.isNotBlank(mcpackRpcProxy.username())) {
            riFactory.setUserName(callback.parsePlaceholder(mcpackRpcProxy.username()));
        }
        if (StringUtils.isNotBlank(mcpackRpcProxy.password())) {
            riFactory.setPassword(callback.parsePlaceholder(mcpackRpcProxy.password()));
        }
        proxyBean.setRemoteInvocationFactory(riFactory);

        proxyBean.setInterceptor(callback.getRemoteInvocationInterceptor());
        // Must follow every setter, setExtraInterfaces included, because the proxy object is built
        // from the interfaces configured at this moment.
        proxyBean.afterPropertiesSet();
        return proxyBean;
    }

    protected static MultiInterfacesMcpackRpcProxyFactoryBean createReloadableMcpackRpcProxyFacotryBeanIfNeed(
            String beanName, ConfigurableListableBeanFactory beanFactory, String reloadPropertyMapping) {
        MultiInterfacesMcpackRpcProxyFactoryBean proxyBean;
        // The mapping must be a JSON object with string values; it is parsed into the map that
        // later filters configuration changes.
        if (StringUtils.isNotBlank(reloadPropertyMapping)) {
            Gson gson = new Gson();
            Map<String, String> propertyMapping;
            try {
                propertyMapping = gson.fromJson(reloadPropertyMapping,
                        new TypeToken<Map<String, String>>() {}.getType());
            } catch (JsonSyntaxException e) {
                // Syntax errors are rethrown with the offending value in the message and the
                // original exception as cause.
                throw new JsonSyntaxException("Invalid reloadPropertyMapping property value in json format:'"
                        + reloadPropertyMapping + "' due to " + e.getMessage(), e);
            }

            ReloadableMcpackRpcProxyFactoryBean proxy = new ReloadableMcpackRpcProxyFactoryBean();
            proxy.setPropertyMapping(propertyMapping);
            proxyBean = proxy;
            // Registration happens before any other property of the proxy bean has been set.
            addToConfigChangeManager(beanName, beanFactory, proxy);
        } else {
            proxyBean = new MultiInterfacesMcpackRpcProxyFactoryBean();
        }
        return proxyBean;
    }

    protected static void addToConfigChangeManager(String beanName, ConfigurableListableBeanFactory beanFactory,
                                            ConfiguationReloadable configReloadable) {
        // The proxy is registered under its bean name with each ConfigChangeManager bean in the
        // factory; if there are none, nothing is registered and no reloads reach it.
        Map beansMap = beanFactory.getBeansOfType(ConfigChangeManager.class);
        if (beansMap != null) {
            Collection<?> beans = beansMap.values();
            for (Object object : beans) {
                ConfigChangeManager parser = (ConfigChangeManager)object;
                parser.addConfigItemChangeCallable(beanName, configReloadable);
            }
        }
    }

    /**
     * Uses error level and a fixed prefix so these messages stand out in the log.
     */
    private static void logNoPlaceHolder(String message) {
        LOGGER.error("###-->" + message);
    }

    private static void checkPlaceHolder(McpackRpcProxyInfo mcpackRpcProxy, String beanName
            , AbstractAnnotationParserCallback callback) {
        // Each property is checked separately, so one proxy can log up to three messages.
        if (!callback.hasPlaceholder(mcpackRpcProxy.serviceUrl())) {
            String message = "Annotation McpackRpcProxy 'serviceUrl' property on field/method " +
                    "for target '" + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }

        if (!callback.hasPlaceholder(mcpackRpcProxy.name())) {
            String message = "Annotation McpackRpcProxy 'name' property on field/method " +
                    "for target '" + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }

        if (!callback.hasPlaceholder(mcpackRpcProxy.password())) {
            String message = "Annotation McpackRpcProxy 'password' property on field/method " +
                    "for target '" + beanName + "' is not use placeholder.";
            logNoPlaceHolder(message);
        }
    }

    /**
     * create RpcExporter bean definition
     */
    public static BeanDefinitionBuilder createMcpackRpcServiceExporterBD(McpackRpcService mcpackRpcService, Object bean,
            String beanName, ConfigurableListableBeanFactory beanFactory, McpackRpcServiceAnnotationResolver callback)
                    throws Exception {
        // Same executor setup as createMcpackRpcServiceExporter, but the exporter's properties go
        // into a root bean definition for the container to instantiate later; the executor itself
        // is created and initialised now and stored as a property value.
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(RpcExporter.class.getName());
        builder.addPropertyValue("serviceInterfaceName", mcpackRpcService.serviceInterface().getName());
        builder.addPropertyValue("serviceBean", bean);

        GenericProxyRemoteInvocationExecutor executor = new GenericProxyRemoteInvocationExecutor();
        String txbeanName = mcpackRpcService.transactionManagerBeanName();
        if (StringUtils.isNotBlank(txbeanName)) {
            Object tx = beanFactory.getBean(callback.parsePlaceholder(txbeanName));
            executor.setTransactionManager((PlatformTransactionManager)tx);
        }
        Authenticator authenticator = getAuthenticator(mcpackRpcService, beanFactory, callback);
        if (authenticator != null) {
            executor.setAuthenticator(authenticator);
        }
        executor.setTransactionTimeOut(mcpackRpcService.transactionTimeOut());
        executor.setInterceptor(callback.getRemoteInvocationExecutorInterceptor());
        executor.setBeanFactory(beanFactory);
        executor.afterPropertiesSet();

        builder.addPropertyValue("remoteInvocationExecutor", executor);
        return builder;
    }

    private static Map<String, String> toMap(String str) {
        // Blank input yields null, which getAuthenticator treats as no authenticator.
        if (StringUtils.isBlank(str)) {
            return null;
        }
        // Entries are split on commas and each entry only at its first "=", so "u1=a=b" maps u1 to
        // "a=b". Entries without "=" are skipped, and spaces stay part of keys and values. A
        // repeated key keeps its last value, and a non-blank string with no "=" yields an empty
        // map, not null.
        String[] strs = str.split(",");
        Map<String, String> mapRet = new HashMap<String, String>(strs.length);
        for (String string : strs) {
            if (string.indexOf("=") != -1) {
                String[] keyvalue = string.split("=", 2);
                mapRet.put(keyvalue[0], keyvalue[1]);
            }
        }
        return mapRet;
    }
}
