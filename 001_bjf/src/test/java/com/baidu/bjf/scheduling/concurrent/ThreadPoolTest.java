/*
 * Covers the pool classes. A pool from pool.xml makes a submitter wait when it is full, runs the
 * waiting task once a worker frees up, and is shut down with its context. A WaitPolicy wait that
 * is interrupted rejects the task and keeps the interrupt flag. Executor.submit returns null when
 * its time limit passes and reports a task's exception as an ExecutionException. waitFor builds
 * the task that holds a worker until its latch opens.
 */
package com.baidu.bjf.scheduling.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.baidu.bjf.scheduling.Waits;

public class ThreadPoolTest {

    @Test
    public void fullPoolMakesSubmitterWaitAndClosesWithContext() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/scheduling/pool.xml");
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) context.getBean("pool");
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch secondRan = new CountDownLatch(1);
        try {
            // The test relies on one held task filling this pool, so the next execute has nowhere
            // to go.
            pool.execute(waitFor(release));
            Thread submitter = new Thread(new Runnable() {
                public void run() {
                    // Run on its own thread because this execute is expected to block rather than
                    // be rejected.
                    pool.execute(new Runnable() {
                        public void run() {
                            secondRan.countDown();
                        }
                    });
                }
            });
            submitter.start();
            // Parked means execute is waiting, neither rejected nor run.
            Waits.untilParked(submitter);
            // The second task cannot run while the first still holds the worker.
            assertEquals(1, secondRan.getCount());
            release.countDown();
            // Freeing the worker lets the waiting execute hand over its task.
            assertTrue(secondRan.await(5, TimeUnit.SECONDS));
            submitter.join(5000);
            assertFalse(submitter.isAlive());
        } finally {
            // Opening again is harmless on a zero count, and it frees the worker if an assertion
            // failed first.
            release.countDown();
            context.close();
        }
        // Closing the context shut the pool bean down.
        assertTrue(pool.isShutdown());
        // pools built without a queue each get their own
        assertNotSame(new CachedThreadPoolExecutor().getQueue(), new CachedThreadPoolExecutor().getQueue());
    }

    @Test
    public void interruptedWaitRejectsTheTask() throws Exception {
        // A SynchronousQueue buffers nothing, so once the held task occupies the pool a second
        // execute is passed to WaitPolicy.
        final ThreadPoolExecutor pool = new CachedThreadPoolExecutor(1, 1, 60, new SynchronousQueue<Runnable>(),
                new WaitPolicy());
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicReference<String> outcome = new AtomicReference<String>();
        try {
            pool.execute(waitFor(release));
            Thread submitter = new Thread(new Runnable() {
                public void run() {
                    try {
                        pool.execute(new Runnable() {
                            public void run() {
                            }
                        });
                        outcome.set("accepted");
                    } catch (RejectedExecutionException e) {
                        // Records whether the interrupt flag is still set after the rejection; it
                        // is expected to be set.
                        outcome.set("rejected, interrupted " + Thread.currentThread().isInterrupted());
                    }
                }
            });
            submitter.start();
            Waits.untilParked(submitter);
            // Interrupting the submitter while it waits ends the wait with a rejection.
            submitter.interrupt();
            submitter.join(5000);
            assertEquals("rejected, interrupted true", outcome.get());
        } finally {
            release.countDown();
            // Releases the held task first so shutdown does not leave a blocked worker.
            pool.shutdown();
        }
    }

    @Test
    public void submitWithTimeout() throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        try {
            // Still running after 50 ms, so submit gives up and returns null.
            assertNull(Executor.submit(new Callable<String>() {
                public String call() throws Exception {
                    hold.await(5, TimeUnit.SECONDS);
                    return "late";
                }
            }, 50, TimeUnit.MILLISECONDS));
        } finally {
            // Frees the still-running task's thread whatever the outcome.
            hold.countDown();
        }
        try {
            // The task's checked IOException comes back as the cause of an ExecutionException.
            Executor.submit(new Callable<String>() {
                public String call() throws Exception {
                    throw new IOException("broken");
                }
            }, 5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    /** A task that holds its pool thread until the latch opens. */
    private static Runnable waitFor(final CountDownLatch release) {
        return new Runnable() {
            public void run() {
                try {
                    // Bounded at 5 s, so a missed countDown cannot hold a pool thread forever.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the flag so the pool thread still sees the interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        };
    }
}
