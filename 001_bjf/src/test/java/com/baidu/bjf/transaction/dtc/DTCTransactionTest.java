/*
 * Runs the dtcNoteTaker bean twice: first failing, then succeeding. The failed run must leave no
 * row on the client or the server. The successful run must leave one row for its text locally and
 * one each for the text and text+ remotely.
 */
package com.baidu.bjf.transaction.dtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.bjf.remoting.support.NoteTaker;
import com.baidu.bjf.remoting.support.RemotingTestSupport;

import org.junit.Test;

public class DTCTransactionTest extends RemotingTestSupport {

    @Test
    public void rollbackThenCommitReachTheRemoteDatabase() {
        NoteTaker taker = (NoteTaker) client.getBean("dtcNoteTaker");
        try {
            taker.take("dtc-rollback", true);
            fail();
        } catch (IllegalStateException expected) {
        }
        // The commit comes after the rollback, so it also shows the failure left nothing that
        // blocks the next transaction.
        taker.take("dtc-commit", false);

        assertEquals(0, count(client, "dtc-rollback"));
        assertEquals(0, count(server, "dtc-rollback"));
        assertEquals(0, count(server, "dtc-rollback+"));
        assertEquals(1, count(client, "dtc-commit"));
        assertEquals(1, count(server, "dtc-commit"));
        assertEquals(1, count(server, "dtc-commit+"));
    }
}
