package com.baidu.bjf.management.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示此类型一定是一个管理的服务器类.
 * 
 * 通常使用在一个类的注解上面.
 * 
 * 例如:<br>
 * javax.servlet.Filter, 或是 org.apache.thrift
 * .server.TSimpleServer等网络接入类
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface ServerManaged {

	/**
	 * 服务名
	 * 
     * @return
     * 
     */
	String value();

}
