/*
 * Runtime field annotation that marks a field for JSON output under one result code.
 * JSONResult.isJsonField selects the field only when this value equals the action's result code
 * exactly.
 */
package com.baidu.bjf.web.struts2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 被此注释标记的字段将作为JSON输出。
 * <pre>
 * 必须配置{@code type="json"}才能使用此方法处理JSON输出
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
public @interface ToJSON {
    // With the default, a bare @ToJSON field is output only for the "success" result.
    String value() default "success";
}
