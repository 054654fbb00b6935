package com.baidu.bjf.beans;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Look-up of beans for code that Spring does not create (filters, static helpers). Declare it as
 * a bean, {@code <bean class="com.baidu.bjf.beans.ServiceLocator"/>}, so that it is handed the
 * application context; the last context that creates it is the one used.
 * 
 */
public class ServiceLocator implements ApplicationContextAware {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private static ApplicationContext applicationContext;

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    /**
     * @param name the bean name
     * @return the bean
     */
    public Object getBean(String name) {
        return getApplicationContext().getBean(name);
    }

    /**
     * @param type the bean type
     * @return bean name =&gt; bean of all beans of the type
     */
    public Map getBeansOfType(Class type) {
        return getApplicationContext().getBeansOfType(type);
    }

    private ApplicationContext getApplicationContext() {
        Assert.state(applicationContext != null, "ServiceLocator has no application context: declare it as a bean");
        return applicationContext;
    }
}
