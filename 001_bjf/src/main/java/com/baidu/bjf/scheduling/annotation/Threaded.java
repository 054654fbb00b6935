/*
 * Runtime method annotation read by ThreadAnnotationBeanPostProcessor to run the method on a
 * thread pool. A blank poolName means the shared default pool, and the size and keep-alive values
 * matter only when a named pool is first created.
 */
package com.baidu.bjf.scheduling.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Threaded {

    public String poolName() default "";
	
	public long timeout() default 0;
	
	public TimeUnit timeUnt() default TimeUnit.SECONDS;
	
	public int corePoolSize() default 12;
	
	public int maximumPoolSize() default 12;
	
	public int keepAliveTime() default 60;
	
	public boolean waitOnReadMaxPoolSize() default true;
}
