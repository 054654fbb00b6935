package com.baidu.bjf.web.struts2.validator;

import java.util.List;

/**
 * Visitor的作用是visit需要validate的对象list，每个对象都有对应
 * 
 * 该对象的validateMethod， 该对象属于的Action类， 该对象的验证方案
 */
public interface ObjectValidationVisitor {
    /**
     * validate入口
     */
    List<ValidationTarget> validate(Object input, String validateMethod);
}
