package com.baidu.bjf.transaction;

import java.lang.reflect.Method;

/**
 * Implemented by a target of an XATransactional method to hear that the distributed commit or
 * rollback failed part way.
 */
public interface XAFailedNotification {

    void partialCommitFailed(Class targetClass, Method method, Exception e);

    void partialRollbackFailed(Class targetClass, Method method, Exception e);
}
