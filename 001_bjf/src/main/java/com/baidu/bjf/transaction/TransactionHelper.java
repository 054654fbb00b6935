package com.baidu.bjf.transaction;

import org.springframework.aop.framework.Advised;

/**
 * Drives the remote transaction of a proxy that implements TransactionManager, naming the service
 * interface it proxies.
 */
public final class TransactionHelper {

    public static void beginTransaction(Object proxy) {
        ((TransactionManager) proxy).beginTransaction(getServiceName(proxy));
    }

    public static void commit(Object proxy) {
        ((TransactionManager) proxy).commit(getServiceName(proxy));
    }

    public static void rollback(Object proxy) {
        ((TransactionManager) proxy).rollback(getServiceName(proxy));
    }

    /**
     * @return the simple name of the first proxied interface other than TransactionManager
     */
    private static String getServiceName(Object proxy) {
        Class<?>[] interfaces;
        if (proxy instanceof Advised) {
            interfaces = ((Advised) proxy).getProxiedInterfaces();
        } else {
            interfaces = proxy.getClass().getInterfaces();
        }
        for (Class<?> each : interfaces) {
            if (!TransactionManager.class.equals(each)) {
                return each.getSimpleName();
            }
        }
        return null;
    }
}
