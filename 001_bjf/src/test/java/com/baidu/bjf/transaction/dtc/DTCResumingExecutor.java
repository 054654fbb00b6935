/*
 * A call without an xid runs as usual. With an xid, the server transaction manager resumes that
 * transaction before the target runs. Afterwards every resource bound to this thread in Spring's
 * TransactionSynchronizationManager is unbound, even when the call fails. This means the next call
 * served on the same thread starts with nothing bound.
 */
package com.baidu.bjf.transaction.dtc;

import com.baidu.bjf.transaction.dtc.server.DTCServerTransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Server end of RmiDTCVisitor: a call that carries an xid runs in that DTC transaction.
 */
public class DTCResumingExecutor extends DefaultRemoteInvocationExecutor {

    /**
     * Must be set before the first call that carries an xid arrives.
     */
    private DTCServerTransactionManager transactionServer;

    @Override
    public Object invoke(RemoteInvocation ri, Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        String xid = (String) ri.getAttribute("xid");
        if (xid == null) {
            return super.invoke(ri, targetObject);
        }
        transactionServer.resumeTx(xid);
        try {
            return super.invoke(ri, targetObject);
        } finally {
            // Iterates over a copy of the keys, because unbinding changes the map being read.
            for (Object key : new ArrayList<Object>(TransactionSynchronizationManager.getResourceMap().keySet())) {
                TransactionSynchronizationManager.unbindResource(key);
            }
        }
    }

    public void setTransactionServer(DTCServerTransactionManager transactionServer) {
        this.transactionServer = transactionServer;
    }
}
