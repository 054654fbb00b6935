/*
 * Rejection handler that, instead of dropping a refused task, blocks the submitting thread until
 * the task fits into the executor's queue.
 */
package com.baidu.bjf.scheduling.concurrent;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 等待策略，适合线程池预估不大准，但又不能丢失任务的场景.
 *
 */
public class WaitPolicy implements RejectedExecutionHandler {

    private static final Logger LOGGER = Logger.getLogger(WaitPolicy.class);

    private static final int DEFAULT_INTERVAL = 5;

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        long time = System.currentTimeMillis();

        // 等待直到补充到队列成功，或者线程池被shotdown了
        while (!executor.isShutdown()) {
            try {
                // Each offer waits up to 5 seconds for space, and a full queue just loops again.
                // Once the executor reports shutdown, the loop ends and the method returns with
                // the task not queued.
                boolean b = executor.getQueue().offer(r, DEFAULT_INTERVAL, TimeUnit.SECONDS);
                // b==false，则继续等待，但是注意会有个阻塞5秒啊
                if (!b) {
                    continue;
                }

                // Elapsed time counts from entry to the handler, covering every 5-second attempt.
                LOGGER.warn("wait for thread pool(pool is too small max[" + executor.getMaximumPoolSize()
                        + "]), time wait:" + (System.currentTimeMillis() - time) + " ms");
                return;
            } catch (InterruptedException e) {
                // The task was not queued: keep the interrupt and tell the submitter.
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(e);
            }

        }

    }

}
