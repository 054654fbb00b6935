/*
 * Runtime-retained marker for a bean field or method that should receive a remote proxy. The
 * service URL and interface are required, while the transaction, credential, timeout, thread-count
 * and class-wrapping settings fall back to the defaults declared here.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface McpackRpcProxy {

	String serviceUrl();

	Class serviceInterface();

	boolean transactionSupport() default false;

	long transactionTimeOut() default 60000;

	String name() default "";

	String username() default "";

	String password() default "";

	int opTimeOut() default -1;

	int maxOpTimeOutThreads() default 12;

	int soTimeout() default 0;

	int connectionTimeout() default 3000;

	boolean enableMcpack() default true;

	boolean autoWrapClass() default true;

	String reloadPropertyMapping() default "";
}
