package com.baidu.bjf.web.struts2;

/**
 * 实现此接口的{@link com.opensymphony.xwork2.Action}将使用此接口处理JSON结果的输出
 * <pre>
 * 必须配置{@code type="json"}才能使用此方法处理JSON输出
 * strutx.xml配置中需要添加<pre>{@code 
 * <result-types>
 * 		<result-type name="json"  class="com.baidu.bjf.web.struts2.dispatcher.JSONResult" />
 * </result-types>
 * }
 * </pre>
 */
public interface JsonExportable {
    /**
     * JSON输出
     * @param resultCode 用于处理具有针对性的JSON输出的结果代码
     * @return 要输出为JSON的对象
     */
    Object toJSON(String resultCode);
}
