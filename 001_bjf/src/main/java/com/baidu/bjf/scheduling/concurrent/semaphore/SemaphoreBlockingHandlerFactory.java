/*
 * Factory producing a new semaphore handler on each call; the name is ignored and only the permit
 * count is used.
 */
package com.baidu.bjf.scheduling.concurrent.semaphore;

import com.baidu.bjf.scheduling.concurrent.BlockingHandler;
import com.baidu.bjf.scheduling.concurrent.BlockingHandlerFactory;

/**
 * 基于信号量的工厂
 * 
 */
public class SemaphoreBlockingHandlerFactory implements BlockingHandlerFactory {

    @Override
    public BlockingHandler createHandler(String name,int permits) {
        return new SemaphoreBlockingHandler(permits);
    }

}
