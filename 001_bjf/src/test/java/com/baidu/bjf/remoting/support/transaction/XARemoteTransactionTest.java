/*
 * Checks XA transactions that span the client and the RMI server. The four tests cover an
 * annotated method that keeps or drops local and remote rows together, a transaction driven by
 * hand through a proxy that is also a TransactionManager, remote work left open until the server
 * rolls it back, and a call that fails because its remote transaction cannot begin. Open server
 * transactions are found by counting sessions with uncommitted changes.
 */
package com.baidu.bjf.remoting.support.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.remoting.support.NoteService;
import com.baidu.bjf.remoting.support.NoteTaker;
import com.baidu.bjf.remoting.support.RemotingTestSupport;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.bjf.transaction.XATransactionHolder;
import com.baidu.bjf.transaction.exception.InvalidTransactionException;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.rmi.RmiClientInterceptor;

public class XARemoteTransactionTest extends RemotingTestSupport {

    @Test
    public void xaMethodCommitsOrRollsBackLocalAndRemoteWorkTogether() {
        NoteTaker taker = (NoteTaker) client.getBean("xaNoteTaker");
        // On success there is one client row, plus one row each for the text and text+ on the
        // server.
        taker.take("xa-commit", false);
        try {
            // This call throws after all three writes; the counts below expect none of those rows
            // to be kept.
            taker.take("xa-rollback", true);
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, count(client, "xa-commit"));
        assertEquals(1, count(server, "xa-commit"));
        assertEquals(1, count(server, "xa-commit+"));
        assertEquals(0, count(client, "xa-rollback"));
        assertEquals(0, count(server, "xa-rollback"));
        assertEquals(0, count(server, "xa-rollback+"));
    }

    @Test
    public void transactionDrivenByHandOnOneProxy() {
        // One bean serves both roles: transaction control and service calls go through the same
        // proxy, keyed by the name "NoteService".
        Object proxy = client.getBean("xaNotes");
        TransactionManager transactionManager = (TransactionManager) proxy;
        NoteService notes = (NoteService) proxy;

        transactionManager.beginTransaction("NoteService");
        notes.add("hand-rollback");
        // Undoes the first add before a new transaction begins on the same proxy.
        transactionManager.rollback("NoteService");
        transactionManager.beginTransaction("NoteService");
        notes.add("hand-commit");
        // Two adds of the same text inside one transaction are expected to give two rows.
        notes.add("hand-commit");
        transactionManager.commit("NoteService");

        assertEquals(0, count(server, "hand-rollback"));
        assertEquals(2, count(server, "hand-commit"));
    }

    @Test
    public void remoteWorkLeftOpenPastItsTimeOutIsRolledBack() throws InterruptedException {
        Object proxy = client.getBean("shortXaNotes");
        ((TransactionManager) proxy).beginTransaction("NoteService");
        ((NoteService) proxy).add("left-open");
        // Right after the add, exactly one server session holds uncommitted work.
        assertEquals(1, openTransactions());
        // the executor's cleaner looks every 2 seconds
        for (int i = 0; i < 60 && openTransactions() > 0; i++) {
            // Polls at most 60 × 100 ms = 6 s, which covers several 2-second cleaner passes, and
            // stops early once nothing is uncommitted.
            Thread.sleep(100);
        }
        assertEquals(0, openTransactions());
        // The row was rolled back, not committed, by the cleanup.
        assertEquals(0, count(server, "left-open"));
        // The server has dropped the transaction, so a late commit fails, with
        // InvalidTransactionException as the cause.
        try {
            ((TransactionManager) proxy).commit("NoteService");
            fail();
        } catch (RemoteAccessException expected) {
            assertTrue(expected.getCause() instanceof InvalidTransactionException);
        }
    }

    @Test
    public void callFailsWhenItsRemoteTransactionCannotBegin() {
        // the "notes" service has no transaction support, so beginning a transaction there fails
        XASslRemoteInvocationFactory factory = new XASslRemoteInvocationFactory();
        // Valid credentials, so the failure can only come from beginning the transaction.
        factory.setUserName("alice");
        factory.setPassword("secret");
        RmiClientInterceptor notesClient = new RmiClientInterceptor();
        // Same RMI registry port that RemotingTestSupport published.
        notesClient.setServiceUrl("rmi://127.0.0.1:" + System.getProperty("bjf.test.rmi.port") + "/notes");
        notesClient.setServiceInterface(NoteService.class);
        notesClient.setRemoteInvocationFactory(factory);
        // Prepares the client once URL, interface and invocation factory are set; it must run
        // after those setters.
        notesClient.afterPropertiesSet();
        // The proxy offers TransactionManager too, but only the NoteService side is called.
        ProxyFactory proxyFactory = new ProxyFactory(new Class[] {NoteService.class, TransactionManager.class});
        proxyFactory.addAdvice(notesClient);
        NoteService notes = (NoteService) proxyFactory.getProxy();

        // A holder on this thread makes the call transactional. The finally clears it so later
        // work on this thread starts without it.
        XATransactionHolder.createHolder();
        try {
            notes.add("begin-failed");
            fail();
        } catch (RemoteAccessException expected) {
        } finally {
            XATransactionHolder.clearHolder(true);
        }
        // The failed begin must keep add from writing anything on the server.
        assertEquals(0, count(server, "begin-failed"));
    }

    private static int openTransactions() {
        // The SQL relies on the server database exposing INFORMATION_SCHEMA.SESSIONS with a
        // CONTAINS_UNCOMMITTED column.
        return template(server).queryForInt(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE CONTAINS_UNCOMMITTED");
    }
}
