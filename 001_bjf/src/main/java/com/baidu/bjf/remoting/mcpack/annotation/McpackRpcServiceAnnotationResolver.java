/*
 * Turns McpackRpcProxy annotations on bean fields or methods into client proxies, and
 * McpackRpcService annotations on bean classes into exporter bean definitions registered in the
 * bean factory. Proxies come from a factory bean built by McpackRpcServiceCreator. Each factory
 * bean is kept per instance for destroy, and a RemoteClientInfo record of each proxy goes into a
 * static list readable through getProxybeans. Services are exported only in
 * annotationAtTypeAfterStarted, while annotationAtType leaves the bean untouched. A static map
 * keyed by bean name stops the same name from being exported twice until destroy clears that
 * state, which all resolver instances share.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback;
import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.remoting.RemoteClientInfo;
import com.baidu.bjf.remoting.mcpack.McpackRpcServiceCreator;
import com.baidu.bjf.remoting.mcpack.MultiInterfacesMcpackRpcProxyFactoryBean;
import com.baidu.bjf.remoting.support.RemoteInvocationExecutorInterceptor;
import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;
import com.baidu.bjf.remoting.utils.AnnotationWrapper;
import com.baidu.bjf.remoting.utils.RemoteClientInfoUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Mcpack RPC service annotation resolver
 * 
 * 
 */
public class McpackRpcServiceAnnotationResolver extends
                AbstractAnnotationParserCallback {
        /**
         * Appended to the annotated bean's name to name the exporter definition, so a bean named
         * orderService gets its exporter registered as orderService_RpcBean, keeping both names
         * distinct in the factory.
         */
        private final static String RPC_BEAN_NAME_SUFFIX = "_RpcBean";

        /**
         * LOGGER.
         */
        private static final Logger LOGGER = Logger
                        .getLogger(McpackRpcServiceAnnotationResolver.class);

        /**
         * Server beans.
         */
        private static final Map<String, Object> serverBeans = Collections
                        .synchronizedMap(new HashMap<String, Object>());

        /**
         * Proxy beans.
         */
        private static final Vector<RemoteClientInfo> proxyBeans = new Vector<RemoteClientInfo>();

        /**
         * @return the proxybeans
         */
        public static Vector<RemoteClientInfo> getProxybeans() {
                // Returns the static list itself rather than a copy, so callers see every later
                // addition and the clearing done by destroy; being a Vector, its individual
                // operations are synchronized.
                return proxyBeans;
        }

        /**
         * Proxy factory beans.
         */
        private final Vector<MultiInterfacesMcpackRpcProxyFactoryBean> proxyFactoryBeans = new Vector<MultiInterfacesMcpackRpcProxyFactoryBean>();

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #annotationAtField(java.lang.annotation.Annotation, java.lang.Object,
         * java.lang.String, org.springframework.beans.PropertyValues,
         * org.springframework.beans.factory.config.ConfigurableListableBeanFactory,
         * java.lang.reflect.Field)
         */
        public Object annotationAtField(Annotation annotation, Object bean,
                        String beanName, PropertyValues pvs,
                        ConfigurableListableBeanFactory beanFactory, Field field)
                        throws BeansException {
                // wrapProxy yields null for any annotation other than McpackRpcProxy, which is the
                // signal to leave the bean unchanged.
                McpackRpcProxyInfo info = wrapProxy(annotation);
                if (info != null) {
                        // From here the result is the remote proxy rather than the original bean.
                        Object proxy = createMcpackRpcProxy(info, bean, beanName,
                                        beanFactory, field);
                        LOGGER.info("Annotation 'McpackRpcProxy' on field for target '"
                                        + beanName + "' created");
                        return proxy;
                }
                // Non-matching annotations return the original bean untouched.
                return bean;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #annotationAtMethod(java.lang.annotation.Annotation,
         * java.lang.Object,
         * java.lang.String, org.springframework.beans.PropertyValues,
         * org.springframework.beans.factory.config.ConfigurableListableBeanFactory,
         * java.lang.reflect.Method)
         */
        public Object annotationAtMethod(Annotation annotation, Object bean,
                        String beanName, PropertyValues pvs,
                        ConfigurableListableBeanFactory beanFactory, Method method)
                        throws BeansException {
                // Same flow as annotationAtField; only the member passed on differs, and it later
                // selects the Method overloads for connection info and client records.
                McpackRpcProxyInfo info = wrapProxy(annotation);
                if (info != null) {
                        Object proxy = createMcpackRpcProxy(info, bean, beanName,
                                        beanFactory, method);
                        LOGGER.info("Annotation 'McpackRpcProxy' on method for target '"
                                        + beanName + "' created");
                        return proxy;
                }
                return bean;
        }

        /**
         * Wrap proxy information from a McpackRpcProxy annotation.
         * 
         * @param annotation
         *                McpackRpcProxy annotation
         * @return the wrapped proxy information, or null for other annotations
         */
        protected McpackRpcProxyInfo wrapProxy(Annotation annotation) {
                // The instanceof check filters out foreign annotations; a null annotation also
                // fails it and yields null.
                if (annotation instanceof McpackRpcProxy) {
                        McpackRpcProxy proxy = (McpackRpcProxy) annotation;
                        McpackRpcProxyInfo info = AnnotationWrapper
                                        .wrapMcpackRpcProxy(proxy);
                        return info;
                }
                return null;
        }

        /**
         * Wrap service information from a McpackRpcService annotation.
         * 
         * @param annotation
         *                McpackRpcService annotation
         * @return the wrapped service information, or null for other annotations
         */
        protected McpackRpcServiceInfo wrapService(Annotation annotation) {
                // As with wrapProxy, only McpackRpcService instances are converted; null or any
                // other annotation gives null, which annotationAtTypeAfterStarted treats as
                // nothing to export.
                if (annotation instanceof McpackRpcService) {
                        McpackRpcService service = (McpackRpcService) annotation;
                        McpackRpcServiceInfo info = new McpackRpcServiceInfo();
                        info = AnnotationWrapper.wrapMcpackRpcService(service);
                        return info;
                }
                return null;
        }

        /**
         * Create proxy bean.
         * 
         * @param proxyInfo
         *                RPC proxy information
         * @param bean
         *                Bean
         * @param beanName
         *                Bean name
         * @param beanFactory
         *                BeanFactory
         * @param member
         *                Field or Method
         * @return Proxy bean
         */
        protected Object createMcpackRpcProxy(McpackRpcProxyInfo proxyInfo,
                        Object bean, String beanName,
                        ConfigurableListableBeanFactory beanFactory, Member member) {
                // Only the RemoteClientInfo record below uses this resolved URL; the creator is
                // given proxyInfo itself.
                String serviceUrl = parsePlaceholder(proxyInfo.serviceUrl());
                Object proxy = null;
                boolean isField = false;
                // The member must be a Field or a Method: anything that is not a Field is cast to
                // Method in both branches below, and this flag picks the matching overloads.
                if (member instanceof Field) {
                        isField = true;
                }

                ConnectionManaged connectionInfo = null;
                if (isField) {
                        connectionInfo = getConnectionManagedInfo((Field) member);
                } else {
                        connectionInfo = getConnectionManagedInfo((Method) member);
                }

                // The creator gets this resolver as an argument alongside the connection info, so
                // the interceptors held here are reachable from it.
                MultiInterfacesMcpackRpcProxyFactoryBean factoryBean = McpackRpcServiceCreator
                                .createMcpackRpcProxy(proxyInfo, bean, beanName,
                                                beanFactory, this, connectionInfo);
                // Kept per instance so destroy can shut each factory bean down when the resolver
                // is disposed.
                proxyFactoryBeans.add(factoryBean);
                // The proxy handed back to the caller is the factory bean's product, not the
                // factory bean itself.
                proxy = factoryBean.getObject();
                if (isField) {
                        // Each created proxy also leaves a RemoteClientInfo record in the static
                        // proxyBeans list, which is exposed through getProxybeans.
                        RemoteClientInfo clientInfo = RemoteClientInfoUtils
                                        .createRemoteClientInfo(serviceUrl, proxyInfo,
                                                        (Field) member);
                        proxyBeans.add(clientInfo);
                } else {
                        RemoteClientInfo clientInfo = RemoteClientInfoUtils
                                        .createRemoteClientInfo(serviceUrl, proxyInfo,
                                                        (Method) member);
                        proxyBeans.add(clientInfo);
                }
                return proxy;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #annotationAtType(java.lang.annotation.Annotation, java.lang.Object,
         * java.lang.String,
         * org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
         */
        public Object annotationAtType(Annotation annotation, Object bean,
                        String beanName, ConfigurableListableBeanFactory beanFactory)
                        throws BeansException {
                // Nothing happens at this stage; services are exported only in
                // annotationAtTypeAfterStarted, so the bean is returned as is.
                return bean;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #annotationAtTypeAfterStarted(java.lang.annotation.Annotation,
         * java.lang.Object, java.lang.String,
         * org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
         */
        public void annotationAtTypeAfterStarted(Annotation annotation,
                        Object bean, String beanName,
                        ConfigurableListableBeanFactory beanFactory)
                        throws BeansException {
                // Runs the export for McpackRpcService classes; a null info means some other
                // annotation, and the method then does nothing.
                McpackRpcServiceInfo info = wrapService(annotation);
                if (info != null) {
                        // serverBeans is static, so a bean name already exported by any resolver
                        // instance is skipped until destroy clears the map; a duplicate call for
                        // the same name is a no-op.
                        if (!serverBeans.containsKey(beanName)) {
                                BeanDefinition beanDefinition = null;
                                try {
                                        // The exporter's definition is built from the raw
                                        // annotation, not from the info wrapped above, which
                                        // serves only as the type check.
                                        beanDefinition = McpackRpcServiceCreator
                                                        .createMcpackRpcServiceExporterBD(
                                                                        (McpackRpcService) annotation, bean, beanName,
                                                                        beanFactory, this).getBeanDefinition();
                                        // With beanName userService the exporter is registered as
                                        // userService_RpcBean; the factory must be a
                                        // DefaultListableBeanFactory, otherwise the cast throws
                                        // and is reported through the catch below.
                                        String rpcBeanName = beanName + RPC_BEAN_NAME_SUFFIX;

                                        ((DefaultListableBeanFactory) beanFactory)
                                                        .registerBeanDefinition(rpcBeanName, beanDefinition);
                                        // The name is recorded only after registration succeeds,
                                        // so a failed attempt leaves no entry and a later call for
                                        // the same bean tries again.
                                        serverBeans.put(beanName, beanDefinition);
                                        LOGGER.info("Annotation 'McpackRpcService' on type for target '"
                                                        + beanName + "' created");
                                } catch (Exception e) {
                                        // Any failure, including the factory cast, is logged with
                                        // its stack trace and rethrown as IllegalArgumentException
                                        // carrying the same message and the original cause.
                                        LOGGER.error(e.getMessage(), e);
                                        throw new IllegalArgumentException(e.getMessage(), e);
                                }
                        }
                }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.springframework.beans.factory.DisposableBean#destroy()
         */
        public void destroy() throws Exception {
                // Clearing the static collections affects every resolver instance, not just this
                // one, since they are shared class-wide.
                if (serverBeans != null) {
                        try {
                                serverBeans.clear();
                        } catch (Exception e) {
                        }
                }

                if (proxyBeans != null) {
                        try {
                                proxyBeans.clear();
                        } catch (Exception e) {
                        }
                }

                // A failure in one factory bean's destroy is swallowed, so the remaining factory
                // beans are still destroyed.
                for (MultiInterfacesMcpackRpcProxyFactoryBean factoryBean : proxyFactoryBeans) {
                        try {
                                factoryBean.destroy();
                        } catch (Exception e) {
                        }
                }
                // Cleared last, after every factory bean has had its destroy call, so a repeated
                // destroy finds nothing left to shut down.
                proxyFactoryBeans.clear();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #getMethodFieldAnnotation()
         */
        public Class<? extends Annotation> getMethodFieldAnnotation() {
                // The annotation type this callback handles on fields and methods; it matches the
                // instanceof check in wrapProxy.
                return McpackRpcProxy.class;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback
         * #getTypeAnnotation()
         */
        public Class<? extends Annotation> getTypeAnnotation() {
                // The annotation type this callback handles on classes, matching the check in
                // wrapService.
                return McpackRpcService.class;
        }

        /**
         * Only stored and returned by the accessors below; nothing in this class reads them
         * directly.
         */
        private RemoteInvocationInterceptor remoteInvocationInterceptor;
        private RemoteInvocationExecutorInterceptor remoteInvocationExecutorInterceptor;

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.remoting.support.RemoteInvocationInterceptorEnabler#
         * getRemoteInvocationInterceptor()
         */
        @Override
        public RemoteInvocationInterceptor getRemoteInvocationInterceptor() {
                // Returns null until the setter has been called.
                return remoteInvocationInterceptor;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.remoting.support.RemoteInvocationInterceptorEnabler#setRemoteInvocationInterceptor
         * (com.baidu.bjf.remoting.support.RemoteInvocationInterceptor)
         */
        @Override
        public void setRemoteInvocationInterceptor(
                        RemoteInvocationInterceptor remoteInvocationInterceptor) {
                // No check is made, so passing null sets the interceptor back to null.
                this.remoteInvocationInterceptor = remoteInvocationInterceptor;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.remoting.support.RemoteInvocationExecutorInterceptorEnabler
         * #getRemoteInvocationExecutorInterceptor()
         */
        @Override
        public RemoteInvocationExecutorInterceptor getRemoteInvocationExecutorInterceptor() {
                // Null until setRemoteInvocationExecutorInterceptor is called.
                return remoteInvocationExecutorInterceptor;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.baidu.bjf.remoting.support.RemoteInvocationExecutorInterceptorEnabler
         * #setRemoteInvocationExecutorInterceptor(com.baidu.bjf.
         * remoting.support.RemoteInvocationExecutorInterceptor)
         */
        @Override
        public void setRemoteInvocationExecutorInterceptor(
                        RemoteInvocationExecutorInterceptor remoteInvocationExecutorInterceptor) {
                this.remoteInvocationExecutorInterceptor = remoteInvocationExecutorInterceptor;
        }
}
