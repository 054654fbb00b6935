/*
 * Keeps, for each thread, a map from every remote target object to the manager that began its
 * branch. The interceptor creates this map at the outermost transactional call and drops it
 * afterwards; clients add and remove their own entries while it exists.
 */
package com.baidu.bjf.transaction.dtc.client;

import java.util.HashMap;
import java.util.Map;

public final class DTCTransactionHolder {
    public final static ThreadLocal<Map<Object, DTCClientTransactionManager>> XA_HOLDER
        = new ThreadLocal<Map<Object, DTCClientTransactionManager>>();
    
    public static boolean hasHolder() {
        return XA_HOLDER.get() != null;
    }
    
    public static void createHolder() {
        Map<Object, DTCClientTransactionManager> xaTransactions = new HashMap<Object, DTCClientTransactionManager> ();
        XA_HOLDER.set(xaTransactions);
    }
    
    public static Map<Object, DTCClientTransactionManager> getHolder() {
        return XA_HOLDER.get();
    }
    
    /**
     * Only a call passing true, the one that opened the transaction, discards the map; nested
     * calls leave it for the outer call.
     */
    public static void clearHolder(boolean xaTransactionNew) {
        if (!xaTransactionNew) {
            return;
        }
        XA_HOLDER.remove();
    }
}
