/*
 * Before Struts2 writes a failed type-conversion value back into its field, the value is
 * Java-escaped and wrapped in double quotes. Only String and String[] values are changed. Any
 * other value is handed to the base validator unchanged.
 */
package com.baidu.bjf.web.struts2.validator;

import com.opensymphony.xwork2.validator.ValidationException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 传入错误的参数时，比如responseSerial=1.111888ffffffffffffff，strtus2会尝试会相同的值填充到页面上，repopulateField这个方法正是做这个事情
 * 。 问题在于struts2填充错误值时没有对传入的参数进行escape，导致除typeerror还有其他错误，比如 $.extend(ns, depScripts[ns]);
 * ^ SyntaxError: Unexpected identifier depScripts[ns]); ^ SyntaxError: Unexpected identifier
 * 所以需要对这个参数值进行抓换
 */
public class ConversionErrorFieldValidator
    extends com.opensymphony.xwork2.validator.validators.ConversionErrorFieldValidator {
    @Override
    public void repopulateField(Object value) throws ValidationException {
        Object newValue = value;
        // For a String array only the first element is escaped and passed on; an empty array is
        // passed through as is.
        if (value instanceof String[]) {
            String[] tmpValue = (String[]) value;
            if (tmpValue.length > 0) {
                newValue = escape(tmpValue[0]);
            }
        } else if (value instanceof String) {
            String tmpValue = (String) value;
            newValue = escape(tmpValue);
        }
        super.repopulateField(newValue);
    }

    protected String escape(String value) {
        // Example: the input a"b becomes "a\"b", with the quotes and backslash added.
        return "\"" + StringEscapeUtils.escapeJava(value) + "\"";
    }
}
