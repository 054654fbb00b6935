/*
 * Runtime method annotation that caches a method's results under cacheName; expiration and
 * opTimeOut are strings, so placeholders can be resolved before integer parsing.
 */
package com.baidu.bjf.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Cached {

	/**
	 * 缓存名称
	 */
	String cacheName();
	
	/**
	 * 失效时间，可使用占位符
	 */
	String expiration() default "";
	
	// Blank selects the built-in memory cache.
	String cacheServiceBeanName() default "";
	
	boolean failQuietlyEnabled() default true;
	
	String opTimeOut() default "";

}
