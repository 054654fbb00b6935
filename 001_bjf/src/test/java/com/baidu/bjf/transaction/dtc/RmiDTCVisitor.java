/*
 * The same object is both the client-side interceptor and the RMI invocation factory. invoke hands
 * each call to a new DTCTransactionClient, built from the proxy, this visitor and the invocation.
 * The begin, commit and rollback callbacks forward to the remote transaction server. execute
 * stores the xid as a user attribute on the invocation before proceeding. createRemoteInvocation
 * copies that attribute into the RemoteInvocation, where DTCResumingExecutor reads it.
 */
package com.baidu.bjf.transaction.dtc;

import com.baidu.bjf.transaction.dtc.client.DTCTransactionClient;
import com.baidu.bjf.transaction.dtc.client.DTCTransactionClientVisitor;
import com.baidu.bjf.transaction.dtc.server.DTCServerTransactionManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ReflectiveMethodInvocation;
import org.springframework.remoting.support.DefaultRemoteInvocationFactory;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * A caller's DTC transport over RMI: runs each remote call through a DTCTransactionClient, drives
 * the remote DTCTransactionServer, and sends the xid with the call as the attribute "xid".
 */
public class RmiDTCVisitor extends DefaultRemoteInvocationFactory implements MethodInterceptor,
        DTCTransactionClientVisitor {

    /**
     * Remote transaction server that receives begin, commit and rollback by xid; must be set
     * before the first call.
     */
    private DTCServerTransactionManager transactionServer;

    public Object invoke(MethodInvocation mi) throws Throwable {
        // The invocation must be a Spring ReflectiveMethodInvocation, or the cast fails.
        return new DTCTransactionClient(((ReflectiveMethodInvocation) mi).getProxy(), this, mi).execute();
    }

    public void beginTransaction(String xid, MethodInvocation mi, long timeout) {
        transactionServer.beginTransaction(xid, timeout);
    }

    /**
     * The xid is tied to this invocation only. proceed then reaches the RMI layer, which builds
     * the RemoteInvocation through createRemoteInvocation.
     */
    public Object execute(String xid, MethodInvocation mi) throws Exception {
        ((ReflectiveMethodInvocation) mi).setUserAttribute("xid", xid);
        try {
            return mi.proceed();
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            // execute may only throw Exception, so any other Throwable is rethrown as an Error.
            throw (Error) t;
        }
    }

    public void commitTransaction(String xid, MethodInvocation mi) {
        transactionServer.commit(xid);
    }

    public void rollbackTransaction(String xid, MethodInvocation mi) {
        transactionServer.rollback(xid);
    }

    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation mi) {
        RemoteInvocation ri = super.createRemoteInvocation(mi);
        // If no xid was stored, the attribute is null, and DTCResumingExecutor then runs the call
        // without a transaction.
        ri.addAttribute("xid", (String) ((ReflectiveMethodInvocation) mi).getUserAttribute("xid"));
        return ri;
    }

    public void setTransactionServer(DTCServerTransactionManager transactionServer) {
        this.transactionServer = transactionServer;
    }
}
