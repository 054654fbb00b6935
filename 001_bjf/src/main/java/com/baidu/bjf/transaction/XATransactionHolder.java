package com.baidu.bjf.transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread XA transaction of the outermost XATransactional method: each remote proxy that joined
 * it, mapped to its status ("beginTransaction", "commit" or "rollback").
 */
public final class XATransactionHolder {
    /**
     * A null map means no XA transaction on this thread.
     */
    public final static ThreadLocal<Map<Object, String>> XA_HOLDER = new ThreadLocal<Map<Object, String>>();

    public static boolean hasHolder() {
        return XA_HOLDER.get() != null;
    }

    /**
     * Replaces any existing map, so callers check hasHolder first.
     */
    public static void createHolder() {
        Map<Object, String> xaTransactions = new HashMap<Object, String>();
        XA_HOLDER.set(xaTransactions);
    }

    public static Map<Object, String> getHolder() {
        return XA_HOLDER.get();
    }

    /**
     * Only the call that created the transaction removes the map, so nested calls keep the outer
     * one.
     */
    public static void clearHolder(boolean xaTransactionNew) {
        if (!xaTransactionNew) {
            return;
        }
        XA_HOLDER.remove();
    }
}
