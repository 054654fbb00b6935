/*
 * Begin, commit and rollback of one branch; the interceptor finishes each registered manager.
 */
package com.baidu.bjf.transaction.dtc.client;

public interface DTCClientTransactionManager {
    public void beginTransaction(DTCTransactionClientVisitor visitor);
    public void commit() throws Exception;
    public void rollback() throws Exception;
}
