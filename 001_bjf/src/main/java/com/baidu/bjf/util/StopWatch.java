/*
 * Measures wall-clock milliseconds between start and stop; stop returns the time since the last
 * start, may be repeated, and without start counts from the epoch.
 */
package com.baidu.bjf.util;

/**
 * 
 * 
 * 描述 : 计时器<br/>
 */
public class StopWatch {
    private long totalTimeMillis;

    private long startTimeMillis;

    public void start() {
        startTimeMillis = System.currentTimeMillis();
    }

    public long stop() {
        totalTimeMillis = System.currentTimeMillis() - startTimeMillis;
        return totalTimeMillis;
    }

}
