package com.baidu.bjf.beans.context.annotation;

import com.baidu.bjf.config.PlaceholderResolver;
import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.management.annotation.ServerManaged;
import com.baidu.bjf.remoting.support.RemoteInvocationExecutorInterceptor;
import com.baidu.bjf.remoting.support.RemoteInvocationInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Callback of {@link CommonAnnotationBeanPostProcessor} for one pair of annotations: a type
 * annotation (e.g. a service to export) and a field/method annotation (e.g. a client to inject).
 * 
 */
public abstract class AbstractAnnotationParserCallback implements DisposableBean {

    private static final String PLACEHOLDER_PREFIX = "${";

    private static final String PLACEHOLDER_SUFFIX = "}";

    /** resolves "${...}" in annotation values; given by the post processor. */
    private PlaceholderResolver placeholderResolver;

    private RemoteInvocationInterceptor remoteInvocationInterceptor;

    private RemoteInvocationExecutorInterceptor remoteInvocationExecutorInterceptor;

    /**
     * @return the annotation on a bean class that calls {@link #annotationAtType} and
     *         {@link #annotationAtTypeAfterStarted}
     */
    public abstract Class<? extends Annotation> getTypeAnnotation();

    /**
     * @return the annotation on a field or method that calls {@link #annotationAtField} or
     *         {@link #annotationAtMethod}
     */
    public abstract Class<? extends Annotation> getMethodFieldAnnotation();

    /**
     * Called after the bean's initialization when its class carries the type annotation.
     * 
     * @return the bean to use in place of the given one
     */
    public abstract Object annotationAtType(Annotation annotation, Object bean, String beanName,
            ConfigurableListableBeanFactory beanFactory) throws BeansException;

    /**
     * Called for each bean whose class carries the type annotation once the context has started.
     */
    public abstract void annotationAtTypeAfterStarted(Annotation annotation, Object bean, String beanName,
            ConfigurableListableBeanFactory beanFactory) throws BeansException;

    /**
     * Called for each field carrying the field/method annotation.
     * 
     * @return the object to inject into the field
     */
    public abstract Object annotationAtField(Annotation annotation, Object bean, String beanName, PropertyValues pvs,
            ConfigurableListableBeanFactory beanFactory, Field field) throws BeansException;

    /**
     * Called for each method carrying the field/method annotation.
     * 
     * @return the object to pass to the method
     */
    public abstract Object annotationAtMethod(Annotation annotation, Object bean, String beanName, PropertyValues pvs,
            ConfigurableListableBeanFactory beanFactory, Method method) throws BeansException;

    /**
     * @param placeholderResolver resolver of "${...}" in annotation values
     */
    public void setPlaceholderResolver(PlaceholderResolver placeholderResolver) {
        this.placeholderResolver = placeholderResolver;
    }

    /**
     * Replaces the known "${key}" placeholders of the value; without a resolver the value is kept.
     * 
     * @param value the annotation value, may be null
     * @return the resolved value
     */
    public String parsePlaceholder(String value) {
        if (placeholderResolver == null) {
            return value;
        }
        return placeholderResolver.doParse(value);
    }

    /**
     * @param value the annotation value, may be null
     * @return whether the value holds a "${...}" placeholder
     */
    public boolean hasPlaceholder(String value) {
        if (value == null) {
            return false;
        }
        int start = value.indexOf(PLACEHOLDER_PREFIX);
        return start != -1 && value.indexOf(PLACEHOLDER_SUFFIX, start) != -1;
    }

    /**
     * @param field an annotated field
     * @return its ConnectionManaged annotation, or null
     */
    protected ConnectionManaged getConnectionManagedInfo(Field field) {
        return field.getAnnotation(ConnectionManaged.class);
    }

    /**
     * @param method an annotated method
     * @return its ConnectionManaged annotation, or null
     */
    protected ConnectionManaged getConnectionManagedInfo(Method method) {
        return method.getAnnotation(ConnectionManaged.class);
    }

    /**
     * Looks through superclasses, so a CGLIB subclass of an annotated class is found too.
     * 
     * @param clazz the bean's class
     * @return its ServerManaged annotation, or null
     */
    protected ServerManaged getServerManagedInfo(Class<?> clazz) {
        return AnnotationUtils.findAnnotation(clazz, ServerManaged.class);
    }

    public RemoteInvocationInterceptor getRemoteInvocationInterceptor() {
        return remoteInvocationInterceptor;
    }

    /**
     * @param remoteInvocationInterceptor interceptor given to the client proxies this callback
     *            creates
     */
    public void setRemoteInvocationInterceptor(RemoteInvocationInterceptor remoteInvocationInterceptor) {
        this.remoteInvocationInterceptor = remoteInvocationInterceptor;
    }

    public RemoteInvocationExecutorInterceptor getRemoteInvocationExecutorInterceptor() {
        return remoteInvocationExecutorInterceptor;
    }

    /**
     * @param remoteInvocationExecutorInterceptor interceptor given to the executors of the services
     *            this callback exports
     */
    public void setRemoteInvocationExecutorInterceptor(
            RemoteInvocationExecutorInterceptor remoteInvocationExecutorInterceptor) {
        this.remoteInvocationExecutorInterceptor = remoteInvocationExecutorInterceptor;
    }
}
