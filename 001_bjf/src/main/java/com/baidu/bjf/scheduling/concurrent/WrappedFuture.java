/*
 * Future decorator that unwraps one nested level. When the wrapped future's result is itself a
 * Future, get waits for that inner future and returns its result. Cancel and status calls go
 * straight to the wrapped future.
 */
package com.baidu.bjf.scheduling.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 包装一个返回值是Future的线程任务<br>
 * 注意:<br>
 * 如果方法get()不定义会同步阻塞，定义了时间会同步阻塞timeout.
 *
 * @param <V>
 */
public class WrappedFuture<V> implements Future<V> {

    private final Future<V> target;

    public WrappedFuture(Future<V> target) {
        this.target = target;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return target.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return target.isCancelled();
    }

    public boolean isDone() {
        return target.isDone();
    }

    public V get() throws InterruptedException, ExecutionException {
        V result = target.get();
        if (result instanceof Future) {
            @SuppressWarnings("unchecked")
            Future<V> f = (Future<V>) result;
            // Only one level is unwrapped; a Future inside the inner result is returned as is.
            return f.get();
        }
        return result;
    }

    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed before the outer wait, so both waits share one timeout: with 2 s
        // given and 1.5 s spent on the outer future, the inner gets 0.5 s.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        V result = target.get(timeout, unit);
        if (result instanceof Future) {
            @SuppressWarnings("unchecked")
            Future<V> f = (Future<V>) result;
            // The inner Future gets only what is left of the timeout.
            return f.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
        }
        return result;
    }

}
