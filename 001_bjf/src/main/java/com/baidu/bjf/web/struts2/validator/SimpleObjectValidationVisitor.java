/*
 * Visitor that treats the input object itself as the only object to validate.
 */
package com.baidu.bjf.web.struts2.validator;

import java.util.Arrays;
import java.util.List;

/**
 * 简单Visitor，只认为input里面的参数需要validation
 * 
 */
public class SimpleObjectValidationVisitor implements ObjectValidationVisitor {
    @Override
    public List<ValidationTarget> validate(Object input, String validateMethod) {
        // A fixed-size one-element list wrapping input; validateMethod plays no part.
        return Arrays.asList(new ValidationTarget(input));
    }
}
