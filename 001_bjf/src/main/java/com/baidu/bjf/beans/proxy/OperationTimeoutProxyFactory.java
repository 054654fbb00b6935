/*
 * Spring proxy factory that exposes a target through one or more interfaces and runs every call on
 * a bounded thread pool, waiting at most opTimeout milliseconds for the result. Both constructors
 * build one OperationTimeoutInterceptor, register the interfaces and add it as the advice. No
 * Spring target is set, because the interceptor invokes the target by reflection itself. close
 * shuts that pool down once the proxy is retired.
 */
package com.baidu.bjf.beans.proxy;

import com.baidu.bjf.aop.AstractMethodInterceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aopalliance.intercept.MethodInvocation;
import org.dom4j.IllegalAddException;
import org.springframework.aop.framework.ProxyFactory;

/**
 * ProxyFactory which can been used to set specified interfaces, instance and operation timeout
 * time, also pool count for the task which between client and the original instance. 
 * 
 *           
 */
public class OperationTimeoutProxyFactory extends ProxyFactory {

    private static final long serialVersionUID = 4529996408745606495L;
    private OperationTimeoutInterceptor wrappedIntercepter;
    /**
     * Seconds that pool threads above the single core thread may stay idle before they exit.
     */
    private static final int KEEP_ALIVE_TIME = 3;

    /**
     * create a proxy factory based on specified proxy interface and instance
     * @param proxyInterface
     * @param target
     * @param opTimeout
     * @param maxThreadCount
     */
    public OperationTimeoutProxyFactory(Class proxyInterface, Object target, int opTimeout, 
    	int maxThreadCount) {
        wrappedIntercepter = new OperationTimeoutInterceptor(target, opTimeout, maxThreadCount);
        addInterface(proxyInterface);
        addAdvice(wrappedIntercepter);
    }
    
    /**
     * create a proxy factory based on specified proxy interfaces and instance
     * @param proxyInterfaces
     * @param target
     * @param opTimeout
     * @param maxThreadCount
     */
    public OperationTimeoutProxyFactory(List<Class> proxyInterfaces, Object target, int opTimeout, 
    	int maxThreadCount) {
        wrappedIntercepter = new OperationTimeoutInterceptor(target, opTimeout, maxThreadCount);
        if(proxyInterfaces != null && !proxyInterfaces.isEmpty()) {
	        for(Class c : proxyInterfaces) {
	        	addInterface(c);
	        }
	        addAdvice(wrappedIntercepter);
        } else {
        	// A null or empty list is rejected before any advice is added; the single-interface
        	// constructor has no such check.
        	throw new IllegalAddException("empty proxy interfaces list. ");
        }
    }
    
    public void close() {
        if (wrappedIntercepter != null) {
            wrappedIntercepter.close();
        }
    }

    private static class OperationTimeoutInterceptor extends AstractMethodInterceptor {
        private Object target;
        private int opTimeout;
        private ThreadPoolExecutor tp;

        public OperationTimeoutInterceptor(Object target, int opTimeout, int maxThreadCount) {
            this.target = target;
            this.opTimeout = opTimeout;
            // The pool exists only for a positive opTimeout. maxThreadCount bounds both running
            // threads and queued tasks: with 4, the first call starts the core thread, the next
            // four queue, three more threads start, and the ninth concurrent call gets
            // RejectedExecutionException. A value below 1 makes the pool or queue constructor
            // throw IllegalArgumentException.
            if (opTimeout > 0 && tp == null){
                tp = new ThreadPoolExecutor(1, maxThreadCount, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new ArrayBlockingQueue(maxThreadCount));
            }
        }
        
        @Override
        public Object invoke(final MethodInvocation mi) throws Throwable {
            try {
                Future<Object> future = tp.submit(new Callable<Object>() {
                    public Object call() throws Exception {
                    	try {
                            Method method = getMethod(target, mi);
                            Object[] args = mi.getArguments();
                            return method.invoke(target, args);
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                });
                // On timeout the task is not cancelled and keeps running on its pool thread; only
                // the caller stops waiting.
                return future.get(opTimeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                throw new OPTimeOutException(e.getMessage(), e);
            } catch (ExecutionException e) {
                // Unwraps the executor's wrapper and then reflection's wrapper, so the caller sees
                // the exception the target method itself threw.
                Throwable t = e.getCause();
                //Due to invoke through reflect, we need to get InvocationTargetException
                if(t instanceof InvocationTargetException) {
                    t = ((InvocationTargetException)t).getTargetException();
                }
                throw t;    
            } catch(Exception e) {
            	throw e;
            }
        }
        
        public void close(){
            if (tp != null){
                try {
                    // shutdown lets queued and running calls finish but rejects new submissions,
                    // so invoke after close fails; any exception here is swallowed.
                    tp.shutdown();
                } catch (Exception e){}
            }
        }
    }
}
