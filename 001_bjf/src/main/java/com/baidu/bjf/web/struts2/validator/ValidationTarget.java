package com.baidu.bjf.web.struts2.validator;

/**
 * An object to validate, and the method whose validation rules apply. Without a method name all
 * rules of the object's class apply.
 */
public class ValidationTarget {

    private Object target;

    private String methodName;

    public ValidationTarget(Object target) {
        this(target, null);
    }

    public ValidationTarget(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public Object getTarget() {
        return target;
    }

    public String getMethodName() {
        return methodName;
    }
}
