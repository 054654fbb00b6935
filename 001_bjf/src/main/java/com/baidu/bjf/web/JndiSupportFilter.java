package com.baidu.bjf.web;

import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Base of filters configured through init-params: each init-param is handed to the setter of the
 * same name, then {@link #doInit(FilterConfig)} runs. Init-params without a setter are ignored.
 */
public abstract class JndiSupportFilter implements Filter {

    public void init(FilterConfig filterConfig) throws ServletException {
        BeanWrapper beanWrapper = new BeanWrapperImpl(this);
        Enumeration names = filterConfig.getInitParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (beanWrapper.isWritableProperty(name)) {
                beanWrapper.setPropertyValue(name, filterConfig.getInitParameter(name));
            }
        }
        doInit(filterConfig);
    }

    /**
     * Called once the init-params are set.
     * 
     * @param filterConfig
     *            the filter's configuration
     * @throws ServletException
     *             on any error
     */
    public abstract void doInit(FilterConfig filterConfig) throws ServletException;
}
