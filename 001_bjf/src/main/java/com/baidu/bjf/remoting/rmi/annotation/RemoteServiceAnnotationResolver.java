/*
 * Turns RmiProxy annotations on fields or methods into RMI client proxies, and exports beans
 * annotated with RmiService as RMI services once the context has started. For a proxy,
 * wrapRmiProxy converts the annotation into an RmiProxyInfo. createRmiProxy then builds a
 * SmartRmiProxyFactoryBean through RmiServiceCreator, returns the object that factory produces and
 * records a RemoteClientInfo. For a service, wrapRmiService yields an RmiServiceInfo,
 * RmiServiceCreator builds an RmiServiceExporter, and a RemoteServerInfo is recorded. All
 * bookkeeping lives in static Vectors shared by every resolver instance. The static getters expose
 * those Vectors, and destroy tears down what they hold.
 */
package com.baidu.bjf.remoting.rmi.annotation;

import com.baidu.bjf.beans.context.annotation.AbstractAnnotationParserCallback;
import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.management.annotation.ServerManaged;
import com.baidu.bjf.remoting.RemoteClientInfo;
import com.baidu.bjf.remoting.rmi.RmiServiceCreator;
import com.baidu.bjf.remoting.rmi.SmartRmiProxyFactoryBean;
import com.baidu.bjf.remoting.support.RemoteServerInfo;
import com.baidu.bjf.remoting.utils.AnnotationWrapper;
import com.baidu.bjf.remoting.utils.RemoteClientInfoUtils;
import com.baidu.bjf.remoting.utils.RemoteServerInfoUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * RmiService 及 RmiProxy 注解解析器.
 */
public class RemoteServiceAnnotationResolver extends AbstractAnnotationParserCallback {

    /**
     * 日志记录器.
     */
    private static final Logger LOGGER = Logger.getLogger(RemoteServiceAnnotationResolver.class);

    /** 导出RemoteService的导出器. */
    private static final Vector<RmiServiceExporter> exporters = new Vector<RmiServiceExporter>();

    /** 已导出RemoteService的源Bean. */
    private static final Vector<Object> serverBeans = new Vector<Object>();

    /** RMI代理工厂. */
    private static final Vector<SmartRmiProxyFactoryBean> prxoyFactoryBeans = new Vector<SmartRmiProxyFactoryBean>();

    /** RemoteClientInfo. */
    private static final Vector<RemoteClientInfo> proxyBeans = new Vector<RemoteClientInfo>();

    /** RemoteServerInfo. */
    private static final Vector<RemoteServerInfo> proxyServerBeans = new Vector<RemoteServerInfo>();

    /**
     * 销毁所有导出器和代理工厂, 并清空记录.
     * @throws Exception .
     */
    public void destroy() throws Exception {
        // An exception from either destroy call is swallowed so the remaining exporters are still
        // processed; if export.destroy throws, that exporter's executor is not destroyed.
        for (RmiServiceExporter export : exporters) {
            try {
                export.destroy();
                // the executor was built with its exporter, so it goes with it (its cleaner stops)
                ((DisposableBean) export.getRemoteInvocationExecutor()).destroy();
            } catch (Exception e) {
                // ignore exception
            }
        }
        // The Vectors are static, so clearing here empties them for every resolver instance and
        // for callers holding the Vectors from the getters.
        exporters.clear();

        // Each factory is destroyed on its own so one failure does not stop the rest.
        for (SmartRmiProxyFactoryBean rmiFactoryBean : prxoyFactoryBeans) {
            try {
                rmiFactoryBean.destroy();
            } catch (Exception e) {
                // ignore exception
            }
        }

        prxoyFactoryBeans.clear();

        try {
            proxyBeans.clear();
        } catch (Exception e) {
            // ignore exception
        }

        proxyServerBeans.clear();
    }

    /**
     * 处理注解@Type.
     */
    public Object annotationAtType(Annotation annotation, Object bean, String beanName, ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Type annotations need nothing at this phase, so the bean is returned unchanged;
        // exporting happens in annotationAtTypeAfterStarted.
        return bean;
    }

    /**
     * 处理注解@Field.
     * @param annotation annotation
     * @param bean bean
     * @param beanName beanName
     * @param pvs pvs
     * @param beanFactory bf
     * @param field field
     * @return 代理对象或原bean
     * @throws BeansException .
     */
    public Object annotationAtField(Annotation annotation, Object bean, String beanName, PropertyValues pvs, ConfigurableListableBeanFactory beanFactory, Field field)
            throws BeansException {
        // 解析标记对象
        RmiProxyInfo rmiProxy = this.wrapRmiProxy(annotation);
        // A null result means the annotation is not an RmiProxy, and the host bean is returned as
        // is.
        if (rmiProxy != null) {
            // 创建代理对象
            Object o = createRmiProxy(rmiProxy, bean, beanName, beanFactory, field);
            LOGGER.info("Annotation 'RmiProxy' on field '" + field.getName() + "' for target '" + beanName + "' created");
            // The proxy object is returned in place of the host bean.
            return o;
        }
        return bean;
    }

    /**
     * 解析注解. @see {@link RmiProxy}
     * @param annotation .
     * @return RmiProxyInfo 对象
     */
    protected RmiProxyInfo wrapRmiProxy(Annotation annotation) {
        // instanceof is false for null, so a null annotation also yields null.
        if (annotation instanceof RmiProxy) {
            RmiProxy rmiAnnotation = (RmiProxy) annotation;
            RmiProxyInfo rmiProxy = AnnotationWrapper.wrapRmiProxy(rmiAnnotation);
            return rmiProxy;
        }

        return null;
    }

    /**
     * 创建 RmiProxy.
     * @param rmiProxy 标记对象
     * @param bean 宿主对象
     * @param beanName 名称
     * @param beanFactory bf
     * @param member field 或者 method
     */
    protected Object createRmiProxy(RmiProxyInfo rmiProxy, Object bean, String beanName, ConfigurableListableBeanFactory beanFactory, Member member) {
        // Any member that is not a Field is treated as a Method and cast to it below.
        boolean isField = false;
        if (member instanceof Field) {
            isField = true;
        }

        // The placeholder-resolved URL is used only for the RemoteClientInfo record; the factory
        // is given rmiProxy itself.
        String serviceUrl = parsePlaceholder(rmiProxy.serviceUrl());
        // 创建代理对象
        Object o = null;

        // 创建RmiProxy的对象.
        ConnectionManaged connectionInfo = null;
        if (isField) {
            connectionInfo = getConnectionManagedInfo((Field) member);
        } else {
            connectionInfo = getConnectionManagedInfo((Method) member);
        }

        // Connection-management info comes from the field or method, so each injection point can
        // carry its own settings.
        SmartRmiProxyFactoryBean rmiProxyFactoryBean = RmiServiceCreator.createRmiProxy(rmiProxy, bean, beanName, beanFactory, this, connectionInfo);
        // The factory is registered before getObject is called, so destroy still reaches it if
        // getObject throws.
        prxoyFactoryBeans.add(rmiProxyFactoryBean);

        o = rmiProxyFactoryBean.getObject();

        // One client record is added per annotated member, so the same service injected at two
        // points gives two records.
        if (isField) {
            RemoteClientInfo clientInfo = RemoteClientInfoUtils.createRemoteClientInfo(serviceUrl, rmiProxy, (Field) member);
            proxyBeans.add(clientInfo);
        } else {
            RemoteClientInfo clientInfo = RemoteClientInfoUtils.createRemoteClientInfo(serviceUrl, rmiProxy, (Method) member);
            proxyBeans.add(clientInfo);
        }

        return o;
    }

    /**
     * 注解 @Method.
     */
    public Object annotationAtMethod(Annotation annotation, Object bean, String beanName, PropertyValues pvs, ConfigurableListableBeanFactory beanFactory, Method method)
            throws BeansException {
        // 解析标记对象
        RmiProxyInfo rmiProxy = this.wrapRmiProxy(annotation);
        if (rmiProxy != null) {
            // 创建代理对象
            Object o = this.createRmiProxy(rmiProxy, bean, beanName, beanFactory, method);
            LOGGER.info("Annotation 'RmiProxy' on method '" + method.getName() + "' for target '" + beanName + "' created");
            return o;
        }
        return bean;
    }

    /**
     * 注解type 类型.@RmiService
     */
    public Class<? extends Annotation> getTypeAnnotation() {
        return RmiService.class;
    }

    /**
     * 注解字段或方法. @RmiProxy
     */
    public Class<? extends Annotation> getMethodFieldAnnotation() {
        return RmiProxy.class;
    }

    /**
     * 创建RmiService, 导出TARGET 对象为 Rmi Service.
     */
    public void annotationAtTypeAfterStarted(Annotation annotation, Object bean, String beanName, ConfigurableListableBeanFactory beanFactory) throws BeansException {
        RmiServiceInfo rmiService = this.wrapRmiService(annotation);
        // Annotations other than RmiService are ignored.
        if (rmiService == null) {
            return;
        }

        // contains compares with equals, so a bean already exported is skipped when this callback
        // runs again for it.
        if (serverBeans.contains(bean)) {
            return;
        }

        // Any creation failure is rethrown unchecked. The bean is added to serverBeans only after
        // its exporter is built, so a bean whose export failed is attempted again on a later call.
        try {
            // 启动 RMI Service 的导出 对象.
            ServerManaged serverManagedInfo = this.getServerManagedInfo(bean.getClass());
            RmiServiceExporter exporter = RmiServiceCreator.createRmiServiceExporter(rmiService, bean, beanName, beanFactory, this, serverManagedInfo);
            // The exporter is recorded before the server info is built, so destroy still reaches
            // it if createRemoteServerInfo throws.
            exporters.add(exporter);
            serverBeans.add(bean);

            LOGGER.info("Annotation 'RmiService' for target '" + beanName + "' created");

            // 生成 RemoteServerInfo
            proxyServerBeans.add(RemoteServerInfoUtils.createRemoteServerInfo(exporter));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析类型注解. @RmiService.
     * @param annotation .
     * @return RmiServiceInfo 实例
     */
    protected RmiServiceInfo wrapRmiService(Annotation annotation) {
        if (annotation instanceof RmiService) {
            RmiService rmiAnnotation = (RmiService) annotation;
            RmiServiceInfo rmiService = AnnotationWrapper.wrapRmiService(rmiAnnotation);
            return rmiService;
        }

        return null;
    }

    /**
     * getProxybeans.
     */
    public static final Vector<RemoteClientInfo> getProxybeans() {
        // Returns the shared static Vector itself, so callers see later additions and the clearing
        // done by destroy.
        return proxyBeans;
    }

    /**
     * Get the proxyserverbeans.
     * @return the proxyserverbeans.
     */
    public static Vector<RemoteServerInfo> getProxyserverbeans() {
        // Returns the shared static Vector of exported-service records; it is emptied by destroy.
        return proxyServerBeans;
    }
}
