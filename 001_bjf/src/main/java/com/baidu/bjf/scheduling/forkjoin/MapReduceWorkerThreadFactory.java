/*
 * Thread factory that gives each pool thread a reference to its MapReduceTaskPool, used for
 * numbering and counting live workers.
 */
package com.baidu.bjf.scheduling.forkjoin;

import java.util.concurrent.ThreadFactory;

public class MapReduceWorkerThreadFactory implements ThreadFactory {

    private final MapReduceTaskPool pool;

    public MapReduceWorkerThreadFactory(MapReduceTaskPool pool) {
        this.pool = pool;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new MapReduceWorkerThread(pool, r);
    }

}
