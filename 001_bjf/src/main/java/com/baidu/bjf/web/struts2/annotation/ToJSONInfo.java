/*
 * Mutable copy of a ToJSON value, built by JSONResult.getToJSONInfo for each annotated field.
 */
package com.baidu.bjf.web.struts2.annotation;

/**
 * 用于封装{@link ToJSON}的元数据信息。
 */
public class ToJSONInfo {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

}
