/*
 * Runtime-retained field annotation that marks an action field for JSON input handling. It carries
 * the ObjectValidationVisitor class tied to that field.
 */
package com.baidu.bjf.web.struts2.annotation;

import com.baidu.bjf.web.struts2.validator.DummyObjectValidationVisitor;
import com.baidu.bjf.web.struts2.validator.ObjectValidationVisitor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 被此注释标记的字段将作为JSON输入输出处理。
 * 
 * <pre>
 * 必须配置{@code type="json"}才能使用此方法处理JSON输入输出
 * strutx.xml配置中需要添加<pre>{@code 
 * <result-types>
 * 		<result-type name="json"  class="com.baidu.bjf.web.struts2.dispatcher.JSONResult" />
 * 		<result-type name="ejson"  class="com.baidu.bjf.web.struts2.dispatcher.EJSONResult" />
 * </result-types>
 * }
 * </pre>
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface FromJSON {
    // When a field names no visitor of its own, DummyObjectValidationVisitor is used.
    Class<? extends ObjectValidationVisitor> validationVisitor() default DummyObjectValidationVisitor.class;
}
