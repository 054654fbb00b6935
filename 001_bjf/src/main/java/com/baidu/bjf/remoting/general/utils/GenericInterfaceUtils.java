/*
 * Static checks for whether a target is a GenericInterface and, in the two-argument form, whether
 * the call is to its "invoke" method.
 */
package com.baidu.bjf.remoting.general.utils;

import com.baidu.bjf.remoting.support.service.GenericInterface;

import org.springframework.remoting.support.RemoteInvocation;

public final class GenericInterfaceUtils {

    private GenericInterfaceUtils() {
    }

    private final static String INVOKE_METHOD_NAME = "invoke";

    /**
     * Both conditions must hold; for example, method "invoke" on a target that is not a
     * GenericInterface returns false.
     */
    public static boolean isGenriceInterfaceInvoke(
            final RemoteInvocation invocation,
            final Object targetObject) {
        if (isGenriceInterfaceInvoke(targetObject)) {
            String methodName = invocation.getMethodName();
            return INVOKE_METHOD_NAME.equals(methodName);
        }
        return false;
    }

    public static boolean isGenriceInterfaceInvoke(
            final Object targetObject) {
        if (targetObject instanceof GenericInterface) {
            return true;
        }
        return false;
    }

}
