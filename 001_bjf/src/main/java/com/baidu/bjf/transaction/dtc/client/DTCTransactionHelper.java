/*
 * Reports whether the current thread has an open DTC holder.
 */
package com.baidu.bjf.transaction.dtc.client;

public class DTCTransactionHelper {
    public static boolean hasDTCTransaction() {
        return DTCTransactionHolder.hasHolder();
    }
}
