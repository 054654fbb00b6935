package com.baidu.bjf.aop;

import org.springframework.beans.factory.BeanFactory;

/**
 * Interface for custom proxy matcher
 * 
 *
 */
public interface CustomProxyMatcher {
	
	/**
	 * Called with a bean's class, name and owning factory; yields an object array.
	 */
	Object[] proxy(Class beanClass, String beanName, BeanFactory beanFactory);

}
