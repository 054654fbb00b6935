/*
 * AOP interceptor that caps how many threads may run a configured method at once. Each call is
 * keyed by declaring class name plus "#" plus method name. Each key listed in lockOptions gets one
 * BlockingHandler, which the factory builds lazily and which is cached in semaphores. The call
 * then runs between lock and unLock, while unlisted methods run unguarded. afterPropertiesSet must
 * run before the first invoke, since it creates the cache.
 */
package com.baidu.bjf.scheduling.concurrent;

import com.baidu.bjf.scheduling.concurrent.semaphore.SemaphoreBlockingHandlerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.InitializingBean;

/**
 * 潜在阻塞方法调用
 *
 */
public class BlockingInvokerInterceptor implements MethodInterceptor, InitializingBean {

    // 锁配置, key=类方法名称如:"com.baidu.bjf.demo#method", value=invoke num (integer)
    private Map<String, Integer> lockOptions;

    private Map<String, BlockingHandler> semaphores;
    

    // 默认用信号量
    private BlockingHandlerFactory blockingHandlerFactory = new SemaphoreBlockingHandlerFactory();

    public Object invoke(MethodInvocation invocation) throws Throwable {
        String lockKey = invocation.getMethod().getDeclaringClass().getName();
        lockKey += "#" + invocation.getMethod().getName();
        // Overloaded methods share one key and so one handler; with {"com.x.Dao#save": 2}, a third
        // concurrent save blocks until one returns.
        BlockingHandler semaphore = getBlockingHanlder(lockKey);
        if (semaphore != null) {
            semaphore.lock();
        }
        
        // The try starts after lock, so an interrupted lock throws without releasing a permit it
        // never took.
        try {
            return invocation.proceed();
        } finally {
            if (semaphore != null) {
                semaphore.unLock();
            }
        }
    }

    /**
     * Synchronized so two first calls for the same key cannot each build their own handler.
     */
    private synchronized BlockingHandler getBlockingHanlder(String lockKey) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        if (!lockOptions.containsKey(lockKey)) {
            return null;
        }
        Integer permits = lockOptions.get(lockKey);
        if (!semaphores.containsKey(lockKey)) {
            BlockingHandler semaphore = blockingHandlerFactory.createHandler(lockKey,permits);
            semaphores.put(lockKey, semaphore);
        }
        return semaphores.get(lockKey);
    }

    public void afterPropertiesSet() throws Exception {
        if (lockOptions == null) {
            lockOptions = new LinkedHashMap<String, Integer>();
        }
        semaphores = new LinkedHashMap<String, BlockingHandler>();
    }

    public void setLockOptions(LinkedHashMap<String, Integer> lockOptions) {
        this.lockOptions = lockOptions;
    }

    public void setBlockingHandlerFactory(BlockingHandlerFactory blockingHandlerFactory) {
        this.blockingHandlerFactory = blockingHandlerFactory;
    }
}
