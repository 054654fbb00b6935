/*
 * BlockingHandler backed by a java.util.concurrent.Semaphore: lock takes one permit, waiting while
 * none is free, and unLock returns one.
 */
package com.baidu.bjf.scheduling.concurrent.semaphore;

import com.baidu.bjf.scheduling.concurrent.BlockingHandler;

import java.util.concurrent.Semaphore;

/**
 * 基于信号量的阻塞处理器
 *
 */
public class SemaphoreBlockingHandler implements BlockingHandler {


    private Semaphore semaphore;

    /**
     * Permits is the number of holders allowed at once.
     */
    public SemaphoreBlockingHandler(int permits) {
        this.semaphore = new Semaphore(permits);
    }

    @Override
    public void lock() throws InterruptedException {
        semaphore.acquire();
    }

    @Override
    public void unLock() {
        semaphore.release();
    }

    
}
