package com.baidu.bjf.beans.context.annotation;

import com.baidu.bjf.beans.config.PropertyPlaceholderConfigurerTool;
import com.baidu.bjf.config.PlaceholderResolver;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.FieldCallback;
import org.springframework.util.ReflectionUtils.MethodCallback;

/**
 * Runs its {@link AbstractAnnotationParserCallback}s over the beans of the context: injects what
 * they return for annotated fields and methods, hands them beans whose class carries their type
 * annotation, once after initialization and once more after the context has started, and
 * destroys them on close.
 * 
 * <pre>
 * &lt;bean class="com.baidu.bjf.beans.context.annotation.CommonAnnotationBeanPostProcessor"&gt;
 *     &lt;property name="callbacks"&gt;
 *         &lt;list&gt;&lt;bean class="com.baidu.bjf.remoting.rmi.annotation.RemoteServiceAnnotationResolver"/&gt;&lt;/list&gt;
 *     &lt;/property&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 */
public class CommonAnnotationBeanPostProcessor extends InstantiationAwareBeanPostProcessorAdapter implements
        BeanFactoryAware, InitializingBean, DisposableBean, ApplicationListener {

    private static final Logger LOGGER = Logger.getLogger(CommonAnnotationBeanPostProcessor.class);

    private List<AbstractAnnotationParserCallback> callbacks = new ArrayList<AbstractAnnotationParserCallback>();

    private ConfigurableListableBeanFactory beanFactory;

    /** beans with a type annotation that wait for the context to start. */
    private final List<TypeAnnotatedBean> startPending = new ArrayList<TypeAnnotatedBean>();

    private boolean started = false;

    public void setCallbacks(List<AbstractAnnotationParserCallback> callbacks) {
        this.callbacks = callbacks;
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        if (!(beanFactory instanceof ConfigurableListableBeanFactory)) {
            throw new IllegalArgumentException(
                    "CommonAnnotationBeanPostProcessor requires a ConfigurableListableBeanFactory");
        }
        this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
    }

    /**
     * Gives each callback a resolver over the properties of the context's placeholder configurers.
     */
    public void afterPropertiesSet() throws Exception {
        PlaceholderResolver resolver = PropertyPlaceholderConfigurerTool
                .createPlaceholderParser(PropertyPlaceholderConfigurerTool
                        .getRegisteredPropertyResourceConfigurer(beanFactory));
        for (AbstractAnnotationParserCallback callback : callbacks) {
            callback.setPlaceholderResolver(resolver);
        }
    }

    /**
     * Injects into each annotated field and calls each annotated method with what the callback
     * returns.
     */
    @Override
    public PropertyValues postProcessPropertyValues(final PropertyValues pvs, PropertyDescriptor[] pds,
            final Object bean, final String beanName) throws BeansException {
        for (final AbstractAnnotationParserCallback callback : callbacks) {
            final Class<? extends Annotation> annotationType = callback.getMethodFieldAnnotation();
            ReflectionUtils.doWithFields(bean.getClass(), new FieldCallback() {
                public void doWith(Field field) throws IllegalAccessException {
                    Annotation annotation = field.getAnnotation(annotationType);
                    if (annotation != null) {
                        Object value = callback.annotationAtField(annotation, bean, beanName, pvs, beanFactory,
                                field);
                        ReflectionUtils.makeAccessible(field);
                        field.set(bean, value);
                    }
                }
            });
            ReflectionUtils.doWithMethods(bean.getClass(), new MethodCallback() {
                public void doWith(Method method) throws IllegalAccessException {
                    Annotation annotation = method.getAnnotation(annotationType);
                    if (annotation != null) {
                        Object value = callback.annotationAtMethod(annotation, bean, beanName, pvs, beanFactory,
                                method);
                        ReflectionUtils.makeAccessible(method);
                        ReflectionUtils.invokeMethod(method, bean, new Object[] {value});
                    }
                }
            });
        }
        return pvs;
    }

    /**
     * Hands a bean whose class carries a callback's type annotation to that callback, and keeps it
     * for the call after the context has started.
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        Object result = bean;
        for (AbstractAnnotationParserCallback callback : callbacks) {
            Annotation annotation = AnnotationUtils.findAnnotation(result.getClass(), callback.getTypeAnnotation());
            if (annotation != null) {
                result = callback.annotationAtType(annotation, result, beanName, beanFactory);
                TypeAnnotatedBean typeAnnotatedBean = new TypeAnnotatedBean(callback, annotation, result, beanName);
                synchronized (startPending) {
                    if (!started) {
                        startPending.add(typeAnnotatedBean);
                        continue;
                    }
                }
                typeAnnotatedBean.afterStarted();
            }
        }
        return result;
    }

    /**
     * On the context's refresh, calls annotationAtTypeAfterStarted for the beans kept so far.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof ContextRefreshedEvent) {
            List<TypeAnnotatedBean> pending;
            synchronized (startPending) {
                started = true;
                pending = new ArrayList<TypeAnnotatedBean>(startPending);
                startPending.clear();
            }
            for (TypeAnnotatedBean typeAnnotatedBean : pending) {
                typeAnnotatedBean.afterStarted();
            }
        }
    }

    /**
     * Destroys every callback; a failing one is logged and the others still run.
     */
    public void destroy() throws Exception {
        for (AbstractAnnotationParserCallback callback : callbacks) {
            try {
                callback.destroy();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * A bean found with a callback's type annotation.
     */
    private class TypeAnnotatedBean {

        private final AbstractAnnotationParserCallback callback;

        private final Annotation annotation;

        private final Object bean;

        private final String beanName;

        TypeAnnotatedBean(AbstractAnnotationParserCallback callback, Annotation annotation, Object bean,
                String beanName) {
            this.callback = callback;
            this.annotation = annotation;
            this.bean = bean;
            this.beanName = beanName;
        }

        void afterStarted() {
            callback.annotationAtTypeAfterStarted(annotation, bean, beanName, beanFactory);
        }
    }
}
