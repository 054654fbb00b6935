package com.baidu.bjf.transaction;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.interceptor.TransactionAttribute;

/**
 * Listener of the transactions that SmartTransactionInterceptor runs. txId is the id of the
 * transaction; isNewTransaction is false when the method joined an outer one.
 */
public interface TransactionEvent {

    void beforeTransactionBegin(MethodInvocation mi, TransactionAttribute txAttr);

    void beginTransactionComplete(MethodInvocation mi, TransactionAttribute txAttr, String txId,
            boolean isNewTransaction);

    void commitTransactionAfterReturning(MethodInvocation mi, TransactionAttribute txAttr, String txId,
            boolean isNewTransaction);

    void beforeRollbackTransactionAfterThrowing(MethodInvocation mi, TransactionAttribute txAttr, Throwable ex,
            String txId, boolean isNewTransaction);

    void completeTransactionAfterThrowing(MethodInvocation mi, TransactionAttribute txAttr, Throwable ex,
            String txId, boolean isNewTransaction);
}
