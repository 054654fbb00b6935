/*
 * Test listener that keeps, in call order, what the transaction interceptor reported. The begin,
 * commit and rollback callbacks each append one "word txId" entry, and the two "before" callbacks
 * do nothing. Calls that merely join an existing transaction are dropped, so each new transaction
 * gives exactly one begin entry and one closing entry.
 */
package com.baidu.bjf.transaction.interceptor;

import com.baidu.bjf.transaction.TransactionEvent;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.interceptor.TransactionAttribute;

/**
 * Records "begin|commit|rollback txId" for each new transaction.
 */
public class RecordingTransactionEvent implements TransactionEvent {

    final List<String> heard = new ArrayList<String>();

    public void beforeTransactionBegin(MethodInvocation mi, TransactionAttribute txAttr) {
    }

    public void beginTransactionComplete(MethodInvocation mi, TransactionAttribute txAttr, String txId,
            boolean isNewTransaction) {
        record("begin", txId, isNewTransaction);
    }

    public void commitTransactionAfterReturning(MethodInvocation mi, TransactionAttribute txAttr, String txId,
            boolean isNewTransaction) {
        record("commit", txId, isNewTransaction);
    }

    public void beforeRollbackTransactionAfterThrowing(MethodInvocation mi, TransactionAttribute txAttr,
            Throwable ex, String txId, boolean isNewTransaction) {
    }

    public void completeTransactionAfterThrowing(MethodInvocation mi, TransactionAttribute txAttr, Throwable ex,
            String txId, boolean isNewTransaction) {
        record("rollback", txId, isNewTransaction);
    }

    private void record(String what, String txId, boolean isNewTransaction) {
        // Filtering on isNewTransaction keeps a joined call, such as a nested @Transactional
        // method, from adding a second begin under the same id.
        if (isNewTransaction) {
            heard.add(what + " " + txId);
        }
    }
}
