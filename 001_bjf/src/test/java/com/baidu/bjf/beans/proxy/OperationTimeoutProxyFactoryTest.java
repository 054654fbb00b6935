/*
 * Exercises a proxy that runs each Worker call on a bounded pool and waits only a limited time for
 * the result. A quick result comes back as is, and a target exception passes through unchanged. A
 * slow call ends in OPTimeOutException, and a call that finds the pool full ends in
 * RejectedExecutionException. Each target blocks on a latch that is released in finally, so stuck
 * pool threads can end before the factory is closed.
 */
package com.baidu.bjf.beans.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OperationTimeoutProxyFactoryTest {

    public interface Worker {
        String work(String job) throws OPTimeOutException, IOException;
    }

    @Test
    public void slowCallTimesOutAndTargetExceptionIsRethrown() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Worker target = new Worker() {
            public String work(String job) throws IOException {
                if ("slow".equals(job)) {
                    try {
                        // The slow job waits up to five seconds, far longer than the proxy's
                        // limit, so the call has to time out.
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the thread's interrupted flag instead of dropping it.
                        Thread.currentThread().interrupt();
                    }
                } else if ("broken".equals(job)) {
                    throw new IOException("broken");
                }
                return "done " + job;
            }
        };
        OperationTimeoutProxyFactory factory = new OperationTimeoutProxyFactory(Worker.class, target, 300, 2);
        Worker worker = (Worker) factory.getProxy();
        try {
            assertEquals("done quick", worker.work("quick"));
            try {
                // The proxy has to rethrow the target's checked IOException as itself, with its
                // message intact, not wrapped.
                worker.work("broken");
                fail("expected the target's exception");
            } catch (IOException e) {
                assertEquals("broken", e.getMessage());
            }
            try {
                worker.work("slow");
                fail("expected a time-out");
            } catch (OPTimeOutException e) {
                // expected
            }
        } finally {
            // The latch is released even when an assertion fails, so the blocked worker thread
            // does not hold up close.
            release.countDown();
            factory.close();
        }
    }

    @Test
    public void callRejectedByTheFullPoolThrows() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Worker target = new Worker() {
            public String work(String job) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "done " + job;
            }
        };
        // one thread and one queue slot: the first call runs, the second waits, the third is rejected
        OperationTimeoutProxyFactory factory = new OperationTimeoutProxyFactory(Worker.class, target, 100, 1);
        Worker worker = (Worker) factory.getProxy();
        try {
            for (String job : new String[] {"first", "second"}) {
                try {
                    // "first" takes the single thread and "second" takes the queue slot. Both time
                    // out, and because the latch is still closed, both still hold their places.
                    worker.work(job);
                    fail("expected a time-out");
                } catch (OPTimeOutException e) {
                    // expected
                }
            }
            try {
                // With the thread and the queue slot both taken, the pool refuses the third job,
                // and the proxy lets RejectedExecutionException through to the caller.
                worker.work("third");
                fail("expected the rejection");
            } catch (RejectedExecutionException e) {
                // expected
            }
        } finally {
            release.countDown();
            factory.close();
        }
    }
}
