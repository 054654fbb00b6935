/*
 * Extends the superclass's XA hooks so that a transactional call also manages the thread's DTC
 * holder. createXATransactionIfNeed opens the holder when none exists and reports true in that
 * case. Commit and rollback finish the registered branch managers only when xaTransactionNew is
 * true, leaving nested calls to the outer one, and clearXATransaciton drops the holder under the
 * same flag. When disableOldXASupport is set, the superclass's own XA steps are skipped and only
 * the DTC steps run.
 */
package com.baidu.bjf.transaction.dtc.interceptor;

import com.baidu.bjf.transaction.dtc.client.DTCClientTransactionManager;
import com.baidu.bjf.transaction.dtc.client.DTCTransactionHolder;
import com.baidu.bjf.transaction.interceptor.SmartTransactionInterceptor;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class DTCTransactionInterceptor extends SmartTransactionInterceptor {
    private final static Logger LOGGER = Logger.getLogger(DTCTransactionInterceptor.class);
    
    /**
     * Defaults to false, so both the superclass's XA handling and the DTC handling run.
     */
    private boolean disableOldXASupport = false;
    
    public void setDisableOldXASupport(boolean disableOldXASupport) {
        this.disableOldXASupport = disableOldXASupport;
    }

    @Override
    protected void clearXATransaciton(boolean xaTransactionNew) {
        // With old XA support disabled, only the DTC holder is cleared.
        if(!disableOldXASupport) {
            super.clearXATransaciton(xaTransactionNew);
        }
        DTCTransactionHolder.clearHolder(xaTransactionNew);
    }

    @Override
    protected boolean createXATransactionIfNeed() {
        boolean need = false;
        if(!disableOldXASupport) {
            need = super.createXATransactionIfNeed();
        }
        // Creating a new holder marks this call as the outermost one and returns true even if the
        // superclass reported no new transaction. When a holder already exists, the superclass's
        // answer is returned, or false when old support is disabled.
        if(!DTCTransactionHolder.hasHolder()) {
            DTCTransactionHolder.createHolder();
            return true;
        }
        return need;
    }

    @Override
    protected void commitXAtransaction(boolean xaTransactionNew,
            MethodInvocation invocation) {
        if(!disableOldXASupport) {
            super.commitXAtransaction(xaTransactionNew, invocation);
        }
        if(!DTCTransactionHolder.hasHolder()) {
            return;
        }
        if (!xaTransactionNew) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("DTC transaction detecting has parent transaction, commit ignores");
            }
            return;
        }
        finishXATransaction(true, invocation);
    }
    
    private void finishXATransaction(boolean commit, MethodInvocation invocation) {
        Map<Object, DTCClientTransactionManager> holder = DTCTransactionHolder.getHolder();
        // commit/rollback removes the manager from the holder, so iterate over a copy
        Set<Map.Entry<Object, DTCClientTransactionManager>> iter
            = new LinkedHashSet<Map.Entry<Object, DTCClientTransactionManager>>(holder.entrySet());
        // Managers are finished one at a time. The first failure calls partialFailed and rethrows
        // unchecked, so managers after it are left unfinished while those before it stay committed
        // or rolled back. The order follows the holder's HashMap iteration, not the order in which
        // managers registered.
        for(Map.Entry<Object, DTCClientTransactionManager> entry : iter) {
            DTCClientTransactionManager manager = entry.getValue();
            try {
                if(commit) {
                    manager.commit();
                } else {
                    manager.rollback();
                }
            } catch(Exception e) {
                LOGGER.error(e.getMessage(), e);
                if(commit) {
                    LOGGER.fatal("DTC commit failed. due to partial commit failed");
                } else {
                    LOGGER.fatal("DTC rollback failed. due to partial rollback failed");
                }
                partialFailed(commit, invocation, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    @Override
    protected void rollbackXAtransaction(boolean xaTransactionNew,
            MethodInvocation invocation) {
        if(!disableOldXASupport) {
            super.rollbackXAtransaction(xaTransactionNew, invocation);
        }
        if(!DTCTransactionHolder.hasHolder()) {
            return;
        }
        if (!xaTransactionNew) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("DTC transaction detecting has parent transaction, rollback ignores");
            }
            return;
        }
        finishXATransaction(false, invocation);
    }
}
