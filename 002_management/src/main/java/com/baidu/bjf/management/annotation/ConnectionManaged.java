package com.baidu.bjf.management.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示此字段一定是一个管理的连接
 * 
 * 标注的对象一个是字段，一个是方法。
 * 
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface ConnectionManaged {

	/**
	 * 名字，用户定义连接的一个名字。这个是必须的内容
	 * 
	 * @return
	 */
	String connectionName();

	/**
	 * type
	 * 
	 * @return type
	 */
	String type();

	/**
	 * 自定义的projectName
	 * 
	 * @return
	 */
	String projectName() default "";
}
