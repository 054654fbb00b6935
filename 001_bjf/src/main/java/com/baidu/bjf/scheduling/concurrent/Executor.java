/*
 * Static helpers that run a Callable on a pool and wait for its result up to a timeout. The
 * three-argument submit makes a one-thread pool, hands it to the four-argument form and shuts it
 * in its own finally. The four-argument form maps a timeout to null and passes interruption and
 * task failure through unchanged. A null result can mean either a timeout or a task that returned
 * null.
 */
package com.baidu.bjf.scheduling.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runnable和Callable线程池的方便执行器
 *
 */
public final class Executor {

    /**
     * 向线程池提交一个任务，等到任务处理完毕或者超时，返回线程的结果.<br>
     * 会创建一个新的线程池，调用完成后会关闭这个线程池
     *
     * @param c
     * @param timeout
     * @param unit
     * @return 结果，可能为null, 比如超时(TimeoutException)
     * @throws InterruptedException 当等待任务返回被中断
     * @throws ExecutionException 当callable线程中抛出异常
     */
    public static <T> T submit(Callable<T> c, long timeout, TimeUnit unit) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // The pool passed down is non-null, so the inner call leaves shutdown to the finally
            // here.
            return submit(c, timeout, unit, pool);
        } finally {
            if (pool != null) {
                pool.shutdown();
            }
        }
    }

    /**
     * 执行Callable线程任务
     *
     * @return 返回一个Future，可自行判断如何获取结果
     */
    public static <T> Future<T> submit(Callable<T> c, ExecutorService pool) {
        Future<T> f = pool.submit(c);
        return f;
    }

    /**
     * 向线程池提交一个任务，等到任务处理完毕或者超时，返回线程的结果<br>
     * 注意：如果任务异常，则会抛出异常，如果线程等待超时，则返回null
     *
     * @param c
     * @param timeout
     * @param unit
     * @param pool
     * @return 结果，可能为null, 当等待任务返回被超时(TimeoutException)
     * @throws InterruptedException 当等待任务返回被中断
     * @throws ExecutionException 当callable线程中抛出异常
     */
    public static <T> T submit(Callable<T> c, long timeout, TimeUnit unit, ExecutorService pool) throws Exception {
        if (c == null) {
            return null;
        }
        boolean shutdownAfterReturn = false;
        if (pool == null) {
            pool = Executors.newFixedThreadPool(1);
            shutdownAfterReturn = true;
        }

        Future<T> f = pool.submit(c);
        try {
            T t = f.get(timeout, unit);
            return t;
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException e) {
            throw e;
        } catch (TimeoutException e) {
            return null;
        } finally {
            // 创建新线程的情况，返回后关闭线程池
            if (shutdownAfterReturn) {
                // shutdown does not interrupt the task, so after a timeout it keeps running until
                // it ends.
                pool.shutdown();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Timeout 0 with a task sleeping 1.5 s: get times out at once and null is printed.
        // "finished" still appears later, because the pool's shutdown lets the task complete.
        String a = submit(new Callable<String>() {

            @Override
            public String call() throws Exception {
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {

                }
                System.out.println("finished");
                return "abc";
            }
        }, 0, TimeUnit.SECONDS);

        System.out.println(a);

    }
}
