/*
 * Auto-proxy creator that picks interceptors for each bean by matching its fully qualified class
 * name against the patterns in beanClassesMapping. getInterceptorsMapping hands that mapping to
 * the superclass in place of an interceptor-name list, and setting names directly is refused.
 */
package com.baidu.bjf.aop;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.aop.TargetSource;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.PatternMatchUtils;

/**
 * Proxy creater which create proxy bean depends on its class.
 * 
 *
 */
public class MutliBeanClassAutoProxyCreator extends
		MultiBeansAutoProxyCreator implements InitializingBean {
	
	private static final long serialVersionUID = 6471102524088823354L;
	
	private Map<String, String> beanClassesMapping;

	@Override
	protected Map<String, String> getInterceptorsMapping() {
		return beanClassesMapping;
	}

	@Override
	protected boolean isMatch(Class beanClass, String beanName, String mappedName) {
		// Spring's simple match supports "*" wildcards, so pattern "com.foo.*Service" matches
		// class "com.foo.UserService"; the bean name plays no part.
		return PatternMatchUtils.simpleMatch(mappedName, beanClass.getName());
	}

	public void setBeanClassesMapping(Map<String, String> beanClassesMapping) {
		this.beanClassesMapping = beanClassesMapping;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Goes to the superclass setter because this class's override throws. Assert.notEmpty
		// throws IllegalArgumentException for a null or empty mapping.
		super.setInterceptorNames(new String[0]);
		Assert.notEmpty(beanClassesMapping, "property 'beanClassesMapping' is empty");
	}

	@Override
	public void setInterceptorNames(String[] interceptorNames) {
		throw new UnsupportedOperationException("please use beanClassesMapping to specified interceptors");
	}

	@Override
	protected Object[] getAdvicesAndAdvisorsForBean(Class beanClass, String beanName, TargetSource targetSource)
			throws BeansException {
		Object[] result = super.getAdvicesAndAdvisorsForBean(beanClass, beanName, targetSource);
		// Logs only when at least one advice or advisor was found.
		if(!ArrayUtils.isEmpty(result)) {
			logger.info("Bean name '" + beanName + "' of Class '" + beanClass.getName() + 
					"' is intercepted by " + Arrays.toString(result));
		}
		return result;
	}

}
