/*
 * RMI client proxy factory that can bound each remote call by a time limit and the registry
 * connection by a socket timeout. With opTimeout above zero, invoke runs the normal RMI call on a
 * lazily created thread pool and waits at most opTimeout seconds for the result, rethrowing the
 * call's own exception or a TimeoutException. Otherwise the call runs on the caller's thread.
 * lookupStub installs the socket factory before the registry lookup, and destroy shuts the pool
 * down.
 */
package com.baidu.bjf.remoting.rmi;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * 操作超时client端代理类工厂类
 * 
 */
public class OperationTimeoutRmiProxyFactoryBean extends RmiProxyFactoryBean implements DisposableBean {
    /**
     * 操作超时(默认无过期时间，以s为单位)<br>
     * 一个RMI调用最长的执行时间，如果超时则抛出TimeoutException
     */
    private int opTimeout = -1;

    /**
     * 最大的操作超时线程数
     */
    private int maxOpTimeOutRunSize = 12;

    /**
     * 连接socket的超时时间（默认连接永远不过期，以s为单位）
     */
    private int soTimeout = -1;

    /**
     * 线程池
     */
    private transient volatile ThreadPoolExecutor tp;

    /**
     * 线程的存活时间,3秒
     */
    private static final long KEEP_ALIVE_TIME = 3L;

    /**
     * 设置操作超时
     * 
     * @param opTimeout
     *            操作超时，以s为单位
     */
    public void setOpTimeout(final int opTimeout) {
        this.opTimeout = opTimeout;
    }

    /**
     * 连接rmi执行的超时，以s为单位
     * 
     * @param soTimeout
     *            超时时间，以s为单位
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * 最大的操作超时线程数
     * 
     * @param maxOpTimeOutRunSize
     *            最大的操作超时线程数
     */
    public void setMaxOpTimeOutRunSize(int maxOpTimeOutRunSize) {
        this.maxOpTimeOutRunSize = maxOpTimeOutRunSize;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected Remote lookupStub() throws RemoteLookupFailureException {
        // 连接超时，客户端连接最长等待时间
        if (soTimeout >= 0) {
            // Seconds are turned into milliseconds here, so soTimeout 5 gives 5000; the default -1
            // keeps the inherited socket factory.
            setRegistryClientSocketFactory(new SmartRMIDirectSocketFactory(soTimeout * 1000));
        }
        return super.lookupStub();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {
        if (opTimeout > 0) {// 线程池
            // Locking on this makes concurrent first calls create only one pool.
            // maxOpTimeOutRunSize is read only at creation, so later changes to it do not affect
            // an existing pool.
            synchronized (this) {
                if (tp == null) {
                    // With a SynchronousQueue no task waits in a queue: each needs a free or new
                    // thread, up to maxOpTimeOutRunSize, and once all are busy submit throws
                    // RejectedExecutionException. Threads beyond the single core thread end after
                    // 3 idle seconds.
                    tp = new ThreadPoolExecutor(1, maxOpTimeOutRunSize, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
                }
            }
            Future<Object> future = tp.submit(new Callable<Object>() {
                /**
                 * {@inheritDoc}.
                 */
                @Override
                public Object call() throws Exception {
                    try {
                        return doInvokeInternal(invocation);
                    } catch (final Throwable e) {
                        // Wrapping in InvocationTargetException lets any Throwable leave call(),
                        // which may only throw Exception; invoke later unwraps it.
                        throw new InvocationTargetException(e, e.getMessage());
                    }
                }
            });
            try {
                // For opTimeout 10 the caller waits at most 10 seconds. On TimeoutException the
                // future is not cancelled, so the remote call keeps its pool thread until it ends.
                return future.get(opTimeout, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                throw e;
            } catch (final ExecutionException e) {
                // The cause is the InvocationTargetException built in call(); the original
                // throwable nested inside it is thrown.
                throw e.getCause().getCause();
            } catch (final TimeoutException e) {
                throw e;
            }

        } else {
            // An opTimeout of zero or below, including the default -1, skips the pool entirely.
            return doInvokeInternal(invocation);
        }
    }

    /**
     * 内部代码
     * 
     * @param invocation
     *            MethodInvocation实例
     * @return 方法执行的结果
     * @throws Throwable
     *             方法执行的异常
     */
    private Object doInvokeInternal(final MethodInvocation invocation) throws Throwable {
        return super.invoke(invocation);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void destroy() throws Exception {
        if (tp != null) {
            // shutdown lets calls already running finish; tp stays set afterwards, so invoke does
            // not create a new pool.
            tp.shutdown();
        }
    }

    /**
     * opTimeout.
     * 
     * @return the opTimeout
     */
    public int getOpTimeout() {
        return opTimeout;
    }

    /**
     * maxOpTimeOutRunSize.
     * 
     * @return the maxOpTimeOutRunSize
     */
    public int getMaxOpTimeOutRunSize() {
        return maxOpTimeOutRunSize;
    }

    /**
     * soTimeout.
     * 
     * @return the soTimeout
     */
    public int getSoTimeout() {
        return soTimeout;
    }
}
