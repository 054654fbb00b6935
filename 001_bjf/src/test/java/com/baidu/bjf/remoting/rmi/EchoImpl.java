/*
 * A test service whose answer depends on the input text, so tests can provoke remote exceptions
 * and late replies on demand.
 */
package com.baidu.bjf.remoting.rmi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers prefix + text; "fail" throws, "slow" waits until released (at most 5 s).
 */
public class EchoImpl implements Echo {

    /**
     * Static and single-use. Once counted down, every later "slow" call returns at once, for the
     * rest of the JVM.
     */
    public static final CountDownLatch RELEASE_SLOW = new CountDownLatch(1);

    private String prefix = "echo ";

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String echo(String text) {
        if ("fail".equals(text)) {
            throw new IllegalArgumentException(text);
        }
        if ("slow".equals(text)) {
            try {
                // The await result is ignored, so after 5 s a slow call answers normally even if
                // it was never released.
                RELEASE_SLOW.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still answers.
                Thread.currentThread().interrupt();
            }
        }
        return prefix + text;
    }
}
