package com.baidu.bjf.scheduling.forkjoin;

public class MapReduceWorkerThread extends Thread {
    /**
     * The pool this thread works in.
     */
    private final MapReduceTaskPool pool;

    /**
     * Creates a MapReduceWorkerThread operating in the given pool.
     *
     * @param pool
     *            the pool this thread works in
     */
    public MapReduceWorkerThread(MapReduceTaskPool pool, Runnable r) {
        super(r);
        this.pool = pool;
    }

    @Override
    public void run() {
        // The name comes from the count when the thread starts running. The first worker becomes
        // "MapReduceWorkerThread-1".
        setName("MapReduceWorkerThread-" + pool.threadNo.incrementAndGet());
        try {
            super.run();
        } finally {
            // Decremented even if the task throws.
            pool.threadNo.decrementAndGet();
        }

    }
}
