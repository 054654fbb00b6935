/*
 * Runtime method annotation marking calls that flush the caches named in cacheNames; opTimeOut may
 * hold a placeholder.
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
public @interface FlushCache {

	// Written verbatim into the flushing model as cacheNames=...
	String cacheNames();
	
	String cacheServiceBeanName() default "";
	
	boolean failQuietlyEnabled() default true;
	
	String opTimeOut() default "";

}
