/*
 * Visitor whose validate ignores both arguments and returns null, producing no targets.
 */
package com.baidu.bjf.web.struts2.validator;

import java.util.List;

/**
 * 什么也不做的visitor
 */
public class DummyObjectValidationVisitor implements ObjectValidationVisitor {
    @Override
    public final List<ValidationTarget> validate(Object input, String validateMethod) {
        return null;
    }
}
