/*
 * Mutable holder for the validation visitor class copied out of a FromJSON annotation. Its
 * accessor is named like the annotation member, so callers read both the same way.
 */
package com.baidu.bjf.web.struts2.annotation;

import com.baidu.bjf.web.struts2.validator.ObjectValidationVisitor;

/**
 * 用于封装 {@link FromJSON}的元数据信息。
 */
public class FromJSONInfo {
    private Class<? extends ObjectValidationVisitor> validationVisitor;

    public void setValidationVisitor(
            Class<? extends ObjectValidationVisitor> validationVisitor) {
        this.validationVisitor = validationVisitor;
    }

    public Class<? extends ObjectValidationVisitor> validationVisitor() {
        return validationVisitor;
    }
}
