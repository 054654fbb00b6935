/*
 * Walks a throwable's cause chain and returns the first element that is an instance of the given
 * class or a subclass, or null if none matches or t is null.
 */
package com.baidu.bjf.util;

public final class ThrowableUtils {
    public static Throwable getSpecifiedThrowable(Throwable t, Class<?> toFindClass) {
        Throwable temp = t;
        while (temp != null) {
            if (toFindClass.isAssignableFrom(temp.getClass())) {
                return temp;
            }
            temp = temp.getCause();
        }
        return null;
    }
}
