/*
 * Builds a BlockingHandler from a name and a permit count.
 */
package com.baidu.bjf.scheduling.concurrent;

/**
 * 阻塞处理器工厂
 *
 */
public interface BlockingHandlerFactory {
    BlockingHandler createHandler(String name,int permits);
}
