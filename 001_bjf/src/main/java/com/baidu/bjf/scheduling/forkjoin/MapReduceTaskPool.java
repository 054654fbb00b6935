/*
 * Runs a MapReduce job: map yields the pieces and buildTasks turns them into Callables. A fresh
 * thread pool runs those tasks, and reduce receives every result once all have finished. The pool
 * in es exists only while doExecuteTask runs, and is shut and cleared afterwards, so the same
 * instance can run another job. execute refuses to start while es is still live.
 */
package com.baidu.bjf.scheduling.forkjoin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class MapReduceTaskPool {

    private final static Logger LOGGER = Logger.getLogger(MapReduceTaskPool.class);

    /** Number of worker threads */
    public final AtomicInteger threadNo = new AtomicInteger();

    // 线程池
    private ExecutorService es;

    /** The targeted parallelism level */
    final int parallelism;

    // 最大容量
    private static final int MAX_ID = 0x7fff; // max workers

    public MapReduceTaskPool(int parallelism) {
        // Parallelism must be from 1 to MAX_ID (32767); it caps the threads of each job.
        if (parallelism <= 0 || parallelism > MAX_ID) {
            throw new IllegalArgumentException();
        }
        this.parallelism = parallelism;
    }

    /**
     * 第一次segment分割数据，每段生成task线程执行.
     *
     * @param mr
     * @param maps
     */
    public <V extends Serializable> void doExecute(MapReduce<V> mr, Set<V> maps) throws InterruptedException,
            ExecutionException {
        // 判空1：默认满足条件
        if (maps != null && !maps.isEmpty()) {
            doExecuteTask(mr, mr.buildTasks(maps));
        } else {
            LOGGER.warn("no map task!");
        }

    }

    /**
     * 以Callbale线程模式执行task.<br>
     * 
     * @param mr
     * @param tasks
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public synchronized <V extends Serializable> void doExecuteTask(MapReduce<V> mr,
            Set<Callable<V>> tasks) throws InterruptedException, ExecutionException {
        // 判空2:
        if (tasks != null && !tasks.isEmpty()) {
            // Threads = min(task count, parallelism): 10 tasks with parallelism 4 give 4 threads,
            // with the other 6 tasks waiting in the unbounded queue; 3 tasks give 3 threads.
            int corePoolSize = tasks.size();
            int maxPoolSize = tasks.size();
            if (this.parallelism < tasks.size()) {
                corePoolSize = this.parallelism;
                maxPoolSize = this.parallelism;
            }
            // 初始化线程池
            es = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new MapReduceWorkerThreadFactory(this));

            List<Future<V>> futures = new ArrayList<Future<V>>(tasks.size());
            List<V> results = new ArrayList<V>(tasks.size());
            try {
                // 第一步：执行MAP，让每个线程都干活Runnable
                for (Callable<V> callable : tasks) {
                    futures.add(es.submit(callable));

                }

                // 第二步：阻塞等待获取，Future的结果，相当于屏障
                for (Future<V> future : futures) {
                    // Results are collected in the order the Set iterated the tasks, and get
                    // blocks on each in turn. The first failing task's ExecutionException ends the
                    // loop and skips reduce.
                    results.add(future.get());
                }

            } finally {
                // The pool is shut even on failure, and es is cleared before reduce runs.
                shutdown();
            }

            mr.reduce(results);
        } else {
            LOGGER.warn("no task!");
        }

    }

    public <V extends Serializable> void execute(MapReduce<V> mr) throws InterruptedException, ExecutionException {
        if (mr == null) {
            throw new NullPointerException("MapReduce is null");
        }
        // 是否允许单例的判定
        if (!isTerminated()) {
            throw new RuntimeException("Already has a map-reduce task running.");
        }
        Set<V> maps = mr.map();

        doExecute(mr, maps);

    }

    /**
     * 关闭，下次可以重启
     */
    public void shutdown() {
        try {
            if (es != null) {
                es.shutdown();
            }
        } finally {
            es = null;
        }
    }

    public boolean isShutdown() {
        if (es != null) {
            return es.isShutdown();
        }
        return false;
    }

    public boolean isTerminated() {
        if (es != null) {
            return es.isTerminated();
        }
        return true;
    }

}
