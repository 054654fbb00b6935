/*
 * Fixed-size ThreadPoolExecutor that logs the start and end of every task and shuts itself down
 * when a Spring container destroys the bean. The no-arg constructor uses 12 core and 12 maximum
 * threads, a 60-second keep-alive and a queue bounded at 100. Every constructor fixes the time
 * unit to seconds, so keepAliveTime is always read as seconds.
 */
package com.baidu.bjf.scheduling.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;

/**
 * 缓存线程池，适合对容量不是太敏感的应用场景
 *
 */
public class CachedThreadPoolExecutor extends ThreadPoolExecutor implements DisposableBean {

    private static Logger LOGGER = Logger.getLogger(CachedThreadPoolExecutor.class);

    // 单位
    private static TimeUnit timeUnit = TimeUnit.SECONDS;

    // 核心线程数
    private static int DEFAULT_CORE_SIZE = 12;

    // 最大线程数
    private static int DEFAULT_MAX_SIZE = 12;

    // 60s
    private static long DEFAULT_KEEP_ALIVE_TIME = 60;

    private static final String DEFAULT_THREAD_NAME = "CachedThreadPoolExecutor_thread";

    // 可阻塞队列，防止线程池无限扩张
    private static final int DEFAULT_QUEUE_CAPACITY = 100;

    /**
     * Gives every thread the same name, so threads of this pool cannot be told apart by name in
     * logs or thread dumps.
     */
    private static final ThreadFactory DEFAULT_THREAD_FACOTRY = new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, DEFAULT_THREAD_NAME);
            return t;
        }

    };

    /**
     * With the defaults, 12 tasks run and 100 more wait; the 113th concurrent submission is
     * refused by the ThreadPoolExecutor default handler, which throws RejectedExecutionException.
     */
    public CachedThreadPoolExecutor() {
        super(DEFAULT_CORE_SIZE, DEFAULT_MAX_SIZE, DEFAULT_KEEP_ALIVE_TIME, timeUnit,
                new LinkedBlockingQueue<Runnable>(DEFAULT_QUEUE_CAPACITY),
                DEFAULT_THREAD_FACOTRY);
    }

    /**
     * Sizes arrive as strings, for example from configuration; Long.valueOf throws
     * NumberFormatException on non-numeric text, and intValue keeps only the low 32 bits of a
     * larger number.
     */
    public CachedThreadPoolExecutor(String corePoolSize, String maximumPoolSize, String keepAliveTime,
            BlockingQueue<Runnable> workQueue) {
        super(Long.valueOf(corePoolSize).intValue(), Long.valueOf(maximumPoolSize).intValue(), Long.valueOf(keepAliveTime),
                timeUnit, workQueue);
    }

    public CachedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue);
    }

    public CachedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue, handler);
    }

    public CachedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue, threadFactory);
    }

    public CachedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue, threadFactory, handler);
    }

    /**
     * Log lines show the constant thread name and the task's toString, not the name of the running
     * thread.
     */
    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        LOGGER.info(DEFAULT_THREAD_NAME + " begin " + r);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        LOGGER.info(DEFAULT_THREAD_NAME + " finished " + r);
    }

    @Override
    public void destroy() throws Exception {
        this.shutdown();
    }

}
