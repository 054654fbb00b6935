/*
 * Callbacks a DTCTransactionClient uses to begin a branch under an xid, run the intercepted call,
 * then commit or roll that branch back.
 */
package com.baidu.bjf.transaction.dtc.client;

import org.aopalliance.intercept.MethodInvocation;

public interface DTCTransactionClientVisitor {
    public void beginTransaction(String xid, MethodInvocation mi, long timeout) throws Exception;
    public Object execute(String xid, MethodInvocation mi) throws Exception;
    public void commitTransaction(String xid, MethodInvocation mi) throws Exception;
    public void rollbackTransaction(String xid, MethodInvocation mi) throws Exception;
}
