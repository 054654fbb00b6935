/*
 * Marks a class to be exported as a remote service for the given interface, with optional
 * transaction manager, transaction timeout and authenticator settings.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
public @interface McpackRpcService {

        Class serviceInterface();

        String transactionManagerBeanName() default "";

        long transactionTimeOut() default 300000;

        String authenticator() default "";

        String authenticatorBeanName() default "";
}
