/*
 * Loads a Jobs bean from threaded.xml whose @Threaded methods run off the caller's thread, while
 * Events records each start and end by method name. The first test checks what callers get back: a
 * pending WrappedFuture, null after a timeout, a future carrying a failure, and separate threads
 * per pool. The second test checks that a one-worker named pool reuses its thread, and that a
 * reloaded context serves that pool from a new thread.
 */
package com.baidu.bjf.scheduling.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.baidu.bjf.scheduling.ThreadEvent;
import com.baidu.bjf.scheduling.Waits;
import com.baidu.bjf.scheduling.concurrent.WrappedFuture;

public class ThreadAnnotationBeanPostProcessorTest {

    private static final String XML = "com/baidu/bjf/scheduling/threaded.xml";

    /**
     * A fresh latch per test. Jobs block on it for up to 5 s, and tearDown opens it so no pool
     * thread stays blocked.
     */
    static volatile CountDownLatch release;
    /**
     * Thread-safe and static, since the callbacks run on pool threads; cleared in setUp.
     */
    static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    /**
     * Each start adds "start:name" and each end adds "end:name:success".
     */
    public static class Events implements ThreadEvent {
        public void onStart(String id, ThreadedInfo threaded, Object bean, Method method, Object[] args) {
            EVENTS.add("start:" + method.getName());
        }

        public void onEnd(String id, ThreadedInfo threaded, Object bean, Method method, Object[] args, long time,
                boolean success) {
            EVENTS.add("end:" + method.getName() + ":" + success);
        }
    }

    public static class Jobs {
        @Threaded
        public Future<String> later() throws InterruptedException {
            // Blocks until released, so the caller can see that the returned future is not done
            // yet.
            release.await(5, TimeUnit.SECONDS);
            return CompletableFuture.completedFuture("done");
        }

        /**
         * The 50 ms limit is far shorter than the wait on release, so the caller gets null instead
         * of "late".
         */
        @Threaded(timeout = 50, timeUnt = TimeUnit.MILLISECONDS)
        public String slow() throws InterruptedException {
            release.await(5, TimeUnit.SECONDS);
            return "late";
        }

        /**
         * Declared to return Object, yet the caller casts the result to Future and reads the
         * failure through get.
         */
        @Threaded
        public Object boom() {
            throw new IllegalStateException("boom");
        }

        /**
         * Pools a and b each have one worker, so an idle pool runs its next call on the same
         * thread.
         */
        @Threaded(poolName = "a", corePoolSize = 1, maximumPoolSize = 1, timeout = 5)
        public Thread onA() {
            return Thread.currentThread();
        }

        @Threaded(poolName = "b", corePoolSize = 1, maximumPoolSize = 1, timeout = 5)
        public Thread onB() {
            return Thread.currentThread();
        }

        @Threaded(timeout = 5)
        public Thread onDefault() {
            return Thread.currentThread();
        }
    }

    private ClassPathXmlApplicationContext context;
    private Jobs jobs;

    @Before
    public void setUp() {
        release = new CountDownLatch(1);
        EVENTS.clear();
        context = new ClassPathXmlApplicationContext(XML);
        jobs = (Jobs) context.getBean("jobs");
    }

    @After
    public void tearDown() {
        release.countDown();
        context.close();
    }

    @Test
    public void annotatedMethodsRunOnTheirPools() throws Exception {
        Future<String> later = jobs.later();
        assertTrue(later instanceof WrappedFuture);
        // The job is still blocked on release, so the future cannot be done.
        assertFalse(later.isDone());
        // slow passes its 50 ms limit while waiting on release.
        assertNull(jobs.slow());
        release.countDown();
        assertEquals("done", later.get(5, TimeUnit.SECONDS));
        try {
            ((Future<?>) jobs.boom()).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The IllegalStateException sits one wrap deeper than the ExecutionException's direct
            // cause.
            assertTrue(e.getCause().getCause() instanceof IllegalStateException);
        }
        Thread a = jobs.onA();
        Thread b = jobs.onB();
        Thread blank = jobs.onDefault();
        // Three pools give three different threads, none of them the caller's.
        assertNotSame(a, b);
        assertNotSame(a, blank);
        assertNotSame(b, blank);
        assertNotSame(Thread.currentThread(), blank);
        assertTrue(EVENTS.contains("start:onA"));
        assertTrue(EVENTS.contains("end:onA:true"));
        // A job that throws ends with success false.
        assertTrue(EVENTS.contains("end:boom:false"));
    }

    @Test
    public void namedPoolKeepsItsThreadAndComesBackInANewContext() throws Exception {
        // With one worker per named pool, these threads are the pools' only workers.
        Thread a = jobs.onA();
        Thread b = jobs.onB();
        // both idle workers wait for work; the next task of pool a must not go to b's worker
        Waits.untilParked(a, b);
        // Both workers are idle, so pool a's next call must come back on a's own thread and not on
        // b's.
        assertSame(a, jobs.onA());
        // Closing and reloading the context brings pool a back, but served from a different
        // thread.
        context.close();
        context = new ClassPathXmlApplicationContext(XML);
        jobs = (Jobs) context.getBean("jobs");
        Thread again = jobs.onA();
        assertNotNull(again);
        assertNotSame(a, again);
    }
}
