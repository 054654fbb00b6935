/*
 * Wraps one remote call so that, on a thread with an open DTC holder, the call runs inside a
 * distributed transaction branch keyed by rpcObject. execute begins or joins that branch, then
 * hands the call to the visitor together with the branch's xid; without a holder the visitor runs
 * with a null xid. The first client for an rpcObject registers itself in the thread's holder and
 * in TransactionHolder's id map, which makes it the one the interceptor later commits or rolls
 * back. Both of those paths remove the entries and clear the invocation's user attributes
 * afterwards.
 */
package com.baidu.bjf.transaction.dtc.client;

import com.baidu.bjf.transaction.TransactionHolder;

import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.ReflectiveMethodInvocation;
import org.springframework.util.Assert;

public class DTCTransactionClient implements DTCClientTransactionManager {
    private final static Logger LOGGER = Logger.getLogger(DTCTransactionClient.class);
    
    String NULL;
    String xid;
    /**
     * Passed to the visitor when a branch begins; it stays 0 unless setTransactionTimeOut is
     * called before execute.
     */
    private long transactionTimeOut;
    private Object rpcObject;
    private DTCTransactionClientVisitor visitor;
    private MethodInvocation mi;
    
    public DTCTransactionClient(Object rpcObject, DTCTransactionClientVisitor visitor, MethodInvocation mi) {
        NULL = new String();
        xid = null;
        this.rpcObject = rpcObject;
        this.visitor = visitor;
        this.mi = mi;
    }
    
    public Object execute() throws Throwable {
        if(DTCTransactionHelper.hasDTCTransaction()) {
            beginTransaction(visitor);
            return visitor.execute(xid, mi);
        } else {
            return visitor.execute(xid, mi);
        }
    }
    
    public void beginTransaction(DTCTransactionClientVisitor visitor) {
        Map<Object, DTCClientTransactionManager> holder = DTCTransactionHolder.getHolder();
        // Later clients for the same rpcObject run with the xid of the branch already begun.
        xid = TransactionHolder.getTransactionIds().get(rpcObject);
        // Only the first client for an rpcObject on this thread generates a new xid and asks the
        // visitor to begin; a later client keeps the xid read above and is not registered as a
        // manager.
        if(!holder.containsKey(rpcObject)) {
            holder.put(rpcObject, this);
            xid = TransactionHolder.generateTransactionId();
            TransactionHolder.getTransactionIds().put(rpcObject, xid);
            try {
                visitor.beginTransaction(xid, mi, transactionTimeOut);
            } catch(Throwable t) {
                LOGGER.error(t.getMessage(), t);
                clearHolder();
                throw new RuntimeException(t.getMessage(), t);
            }
            finally {
                ((ReflectiveMethodInvocation)mi).getUserAttributes().clear();
            }
        }
    }

    public void setTransactionTimeOut(long transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }
    
    private void doCommit() throws Exception {
        // Assert.hasLength throws IllegalArgumentException when xid is null or empty, for example
        // on a client whose execute ran without a holder.
        Assert.hasLength(xid, "Commit failed due to xid is null");
        visitor.commitTransaction(xid, mi);
    }
    
    public void commit() throws Exception {
        try {
            doCommit();
        } finally {
            // Entries are removed even when the commit fails, so a later begin for the same
            // rpcObject on this thread starts a fresh branch.
            clearHolder();
            ((ReflectiveMethodInvocation)mi).getUserAttributes().clear();
        }
    }
    
    private void doRollback() throws Exception {
        Assert.hasLength(xid, "Rollback failed due to xid is null");
        visitor.rollbackTransaction(xid, mi);
    }

    public void rollback() throws Exception {
        try {
            doRollback();
        } finally {
            clearHolder();
            ((ReflectiveMethodInvocation)mi).getUserAttributes().clear();
        }
    }
    
    private void clearHolder() {
        TransactionHolder.getTransactionIds().remove(rpcObject);
        Map<Object, DTCClientTransactionManager> holder = DTCTransactionHolder.getHolder();
        holder.remove(rpcObject);
    }
}
