/*
 * Classifies a method name by exact, case-sensitive comparison with beginTransaction, commit and
 * rollback; the general check accepts any of the three names, and each narrower check accepts
 * exactly one.
 */
package com.baidu.bjf.remoting.support.transaction.utils;

/**
 * 事务方法判定类.
 * 
 */
public class TransactionManagerUtils {
    
    /**
     * 是否事务方法.
     */
    public static boolean isTransactionMethod(String methodName) {
        // The literal comes first in each equals call, so a null name yields false instead of
        // throwing.
        if ("beginTransaction".equals(methodName)) {
            return true;
        }
        if ("commit".equals(methodName)) {
            return true;
        }
        if ("rollback".equals(methodName)) {
            return true;
        }
        return false;
    }

    /**
     * For example, "begin" or "BeginTransaction" returns false.
     */
    public static boolean isBeginTransactionMethod(String methodName) {
        if ("beginTransaction".equals(methodName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isCommitMethod(String methodName) {
        if ("commit".equals(methodName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isRollbackMethod(String methodName) {
        if ("rollback".equals(methodName)) {
            return true;
        }
        return false;
    }
    
}
