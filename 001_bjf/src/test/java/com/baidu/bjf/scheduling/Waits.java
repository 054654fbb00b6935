package com.baidu.bjf.scheduling;

import static org.junit.Assert.assertTrue;

/**
 * Bounded wait until threads are parked (waiting on a lock, latch or queue).
 */
public final class Waits {

    private Waits() {
    }

    public static void untilParked(Thread... threads) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : threads) {
            while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING) {
                assertTrue("not parked: " + thread, System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        }
    }
}
