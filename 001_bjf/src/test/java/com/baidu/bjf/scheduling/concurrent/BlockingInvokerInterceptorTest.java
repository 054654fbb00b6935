/*
 * A Worker bean from blocking.xml runs behind a limiter on concurrent calls. The first test starts
 * four callers that block inside work and expects exactly two inside at once, with all four
 * finishing once released. The second test makes two failing calls in a row on one thread and
 * expects both to return within 5 s, which shows a failed call gives its permit back.
 */
package com.baidu.bjf.scheduling.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.baidu.bjf.scheduling.Waits;

public class BlockingInvokerInterceptorTest {

    /**
     * How many callers are inside work right now; this is the value the limit is checked against.
     */
    static final AtomicInteger ACTIVE = new AtomicInteger();
    /**
     * Fresh per test; tearDown opens it so no caller stays blocked.
     */
    static volatile CountDownLatch release;

    public static class Worker {
        public void work() throws InterruptedException {
            // Incremented only after the limiter let the call in.
            ACTIVE.incrementAndGet();
            try {
                release.await(5, TimeUnit.SECONDS);
            } finally {
                // Decremented in finally, so a wait that ends early still leaves the count right.
                ACTIVE.decrementAndGet();
            }
        }

        public void fail() {
            throw new IllegalStateException("fails");
        }
    }

    private ClassPathXmlApplicationContext context;
    private Worker worker;

    @Before
    public void setUp() {
        release = new CountDownLatch(1);
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/scheduling/blocking.xml");
        worker = (Worker) context.getBean("worker");
    }

    @After
    public void tearDown() {
        release.countDown();
        context.close();
    }

    @Test
    public void atMostPermitsCallsRunAtOnce() throws Exception {
        Thread[] callers = new Thread[4];
        for (int i = 0; i < callers.length; i++) {
            callers[i] = new Thread(new Runnable() {
                public void run() {
                    try {
                        worker.work();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            callers[i].start();
        }
        // every caller is parked either inside work() or on the limiter
        Waits.untilParked(callers);
        // Every caller is parked, so exactly the permitted two are inside and the other two wait
        // on the limiter.
        assertEquals(2, ACTIVE.get());
        // The two inside finish and their permits let the waiting two in.
        release.countDown();
        for (Thread caller : callers) {
            caller.join(5000);
            // Each caller must have finished within its 5-second join.
            assertTrue(!caller.isAlive());
        }
    }

    @Test
    public void failingCallGivesBackItsPermit() throws Exception {
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            Future<?> calls = caller.submit(new Runnable() {
                public void run() {
                    for (int i = 0; i < 2; i++) {
                        try {
                            // Two failures on one thread: if the first kept its permit, a later
                            // call could block, and the bounded get turns that into a
                            // TimeoutException instead of a hang.
                            worker.fail();
                            fail();
                        } catch (IllegalStateException expected) {
                        }
                    }
                }
            });
            // Bounded so a leaked permit fails the test instead of hanging it.
            calls.get(5, TimeUnit.SECONDS);
        } finally {
            caller.shutdownNow();
        }
    }
}
