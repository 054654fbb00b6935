package com.baidu.bjf.aop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.beans.BeansException;

/**
 * Auto proxy creator that takes its interceptors from a mapping: each key is a pattern, each value
 * the comma-separated names of the interceptor beans for the beans the pattern matches.
 * 
 */
public abstract class MultiBeansAutoProxyCreator extends AbstractAutoProxyCreator {

    private static final long serialVersionUID = -2916155425317564434L;

    private static final char INTERCEPTOR_NAMES_SPLIT = ',';

    /**
     * @return pattern to comma-separated interceptor bean names
     */
    protected abstract Map<String, String> getInterceptorsMapping();

    /**
     * @return whether the bean matches the mapped pattern
     */
    protected abstract boolean isMatch(Class beanClass, String beanName, String mappedName);

    /**
     * Collects the interceptor beans of every pattern the bean matches, in mapping order.
     */
    @Override
    protected Object[] getAdvicesAndAdvisorsForBean(Class beanClass, String beanName, TargetSource targetSource)
            throws BeansException {
        Map<String, String> mapping = getInterceptorsMapping();
        if (mapping == null) {
            return DO_NOT_PROXY;
        }
        List<Object> interceptors = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            if (isMatch(beanClass, beanName, entry.getKey())) {
                String[] interceptorNames = StringUtils.split(entry.getValue(), INTERCEPTOR_NAMES_SPLIT);
                if (interceptorNames == null) {
                    continue;
                }
                for (String interceptorName : interceptorNames) {
                    interceptors.add(getBeanFactory().getBean(interceptorName.trim()));
                }
            }
        }
        if (interceptors.isEmpty()) {
            return DO_NOT_PROXY;
        }
        return interceptors.toArray();
    }
}
