package com.baidu.bjf.transaction;

/**
 * Implemented by remote proxies with transaction support: drives the remote side's transaction of
 * the named service by hand.
 */
public interface TransactionManager {

    void beginTransaction(String serviceName);

    void commit(String serviceName);

    void rollback(String serviceName);
}
