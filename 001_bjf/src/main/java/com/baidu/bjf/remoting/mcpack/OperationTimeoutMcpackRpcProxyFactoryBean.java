/*
 * Adds an optional per-call time limit and socket timeouts to the mcpack proxy factory bean. When
 * opTimeOut is positive, each call runs on a shared, lazily created thread pool, and the caller
 * waits at most that many seconds; otherwise it runs on the caller's thread. destroy shuts the
 * pool down.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.rpc.client.RpcProxyBase;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.remoting.support.RemoteInvocation;

public class OperationTimeoutMcpackRpcProxyFactoryBean extends McpackRpcProxyFactoryBean implements DisposableBean {
    /**
     * In seconds; -1 and any value not above zero disable the time limit.
     */
    private int opTimeOut = -1;
    /**
     * Maximum pool size, read only when the pool is first created, so later changes do not resize
     * an existing pool.
     */
    private int maxOpTimeOutRunSize = 12;
    private int soTimeout;
    /**
     * In milliseconds, default 3000.
     */
    private int connectionTimeout = 3*1000;
    /**
     * Created on the first timed call while holding lock.
     */
    private transient ThreadPoolExecutor tp;
    private final Object lock = new Object();

    private static final long KEEP_ALIVE_TIME = 3l;

    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * set soTimeout in ms
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * set connectionTimeout in ms
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getMaxOpTimeOutRunSize() {
        return maxOpTimeOutRunSize;
    }

    public void setMaxOpTimeOutRunSize(int maxOpTimeOutRunSize) {
        this.maxOpTimeOutRunSize = maxOpTimeOutRunSize;
    }

    /**
     * get operation timeout seconds
     */
    public int getOpTimeOut() {
        return opTimeOut;
    }

    /**
     * set operation timeout seconds
     */
    public void setOpTimeOut(int timeOut) {
        this.opTimeOut = timeOut;
    }


    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {
        if (opTimeOut > 0) {
            synchronized (lock) {
                // One core thread, growing to maxOpTimeOutRunSize; a SynchronousQueue holds no
                // waiting tasks, so when every thread is busy submit throws
                // RejectedExecutionException, and idle threads beyond the core end after
                // KEEP_ALIVE_TIME seconds.
                if (tp == null) {
                    tp = new ThreadPoolExecutor(1, maxOpTimeOutRunSize,
                            KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                }
            }
            Future<Object> future = tp.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        return doInvokeInternal(invocation);
                    } catch (Throwable e) {
                        // Any Throwable, including an Error, is wrapped so it can leave the
                        // Callable. The caller is then given the original, as on the untimed path.
                        throw new InvocationTargetException(e, e.getMessage());
                    }
                }
            });
            try {
                // A timeout is not followed by cancellation: with opTimeOut 2 and a call lasting 5
                // seconds, the caller gets TimeoutException after 2 seconds while the worker
                // thread stays busy 3 seconds more.
                return future.get(opTimeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw e;
            } catch (ExecutionException e) {
                // The first getCause is the InvocationTargetException built in call(), the second
                // is the throwable the remote invocation raised.
                throw e.getCause().getCause();
            } catch (TimeoutException e) {
                throw e;
            }
        }
        return doInvokeInternal(invocation);
    }

    private Object doInvokeInternal(MethodInvocation invocation) throws Throwable {
        return super.invoke(invocation);
    }

    @Override
    protected RpcProxyBase createMcpackRpcProxyBean(final MethodInvocation invocation, RemoteInvocation ri) {
        final RpcProxyBase rpcProxyBean = super.createMcpackRpcProxyBean(invocation, ri);

        // A negative value is clamped to 0 and written back to the field, so the clamped value
        // persists for later proxies.
        if (soTimeout < 0) {
            soTimeout = 0;
        }
        rpcProxyBean.setReadTimeout(soTimeout);
        // A negative connection timeout leaves the RpcProxyBase's own connect timeout as it is.
        if (connectionTimeout >= 0 ) {
            rpcProxyBean.setConnectTimeout(connectionTimeout);
        }
        return rpcProxyBean;
    }

    @Override
    public void destroy() throws Exception {
        // Null when no timed call ever ran; shutdown lets running calls finish but accepts no new
        // ones.
        if (tp != null) {
            tp.shutdown();
        }
    }
}
