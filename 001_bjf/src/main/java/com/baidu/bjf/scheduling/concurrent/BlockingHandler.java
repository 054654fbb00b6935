/*
 * Blocking gate contract: lock waits to enter, unLock releases entry.
 */
package com.baidu.bjf.scheduling.concurrent;

/**
 * 抽象的阻塞处理器
 * 
 */
public interface BlockingHandler {

    void lock() throws InterruptedException;

    void unLock();
    
}
