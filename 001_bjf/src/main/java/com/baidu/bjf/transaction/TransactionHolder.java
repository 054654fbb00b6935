package com.baidu.bjf.transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Per-thread transaction ids of remote transactions, keyed by the remote proxy.
 */
public final class TransactionHolder {

    private static final ThreadLocal<Map<Object, String>> TRANSACTION_IDS = new ThreadLocal<Map<Object, String>>() {
        @Override
        protected Map<Object, String> initialValue() {
            return new HashMap<Object, String>();
        }
    };

    /**
     * @return the current thread's map from remote proxy to transaction id
     */
    public static Map<Object, String> getTransactionIds() {
        return TRANSACTION_IDS.get();
    }

    /**
     * @return a new id: a UUID without its hyphens
     */
    public static String generateTransactionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return the transaction resources bound to the current thread, for logging
     */
    public static String getResourceDecription() {
        return "resources=" + TransactionSynchronizationManager.getResourceMap()
                + ",synchronizationActive=" + TransactionSynchronizationManager.isSynchronizationActive();
    }
}
