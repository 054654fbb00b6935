/*
 * Spring transaction interceptor that first resolves a method's attribute from its own annotation
 * source and otherwise from the configured source. It publishes the chosen source in a thread
 * local so that the inherited invoke path resolves against it. Each Spring TransactionInfo is
 * wrapped in a SmartTransactionInfo that carries the invocation and a generated transaction id.
 * Wrappers for new transactions form a per-thread chain, and registered TransactionEvent handlers
 * are called around begin, commit and rollback, with their exceptions logged and swallowed. For
 * the outermost call whose attribute is named "XA", it creates an XATransactionHolder, then
 * commits or rolls back every held transaction through TransactionHelper once the method finishes.
 */
package com.baidu.bjf.transaction.interceptor;

import com.baidu.bjf.transaction.TransactionEvent;
import com.baidu.bjf.transaction.TransactionHelper;
import com.baidu.bjf.transaction.XAFailedNotification;
import com.baidu.bjf.transaction.XATransactionHolder;
import com.baidu.bjf.transaction.annotation.XATransactionAnnotationParser;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.core.NamedThreadLocal;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.Ejb3TransactionAnnotationParser;
import org.springframework.transaction.annotation.SpringTransactionAnnotationParser;
import org.springframework.transaction.annotation.TransactionAnnotationParser;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;

public class SmartTransactionInterceptor extends TransactionInterceptor {

    private static final long serialVersionUID = -380588431329571203L;

    static private Logger LOGGER = Logger.getLogger(SmartTransactionInterceptor.class);

    /**
     * Evaluated once at class load: true only if javax.ejb.TransactionAttribute can be loaded by
     * the class loader of AnnotationTransactionAttributeSource.
     */
    private static final boolean ejb3Present = ClassUtils.isPresent(
            "javax.ejb.TransactionAttribute",
            AnnotationTransactionAttributeSource.class.getClassLoader());

    /**
     * Annotation-based source built in the constructor, kept apart from the source configured on
     * the superclass.
     */
    private final TransactionAttributeSource annotationTransactionAtrtibute;

    /**
     * Holds the source that getTransactionAttributeSource reports while invoke runs. It is empty
     * outside invoke, so the override then falls back to the configured source.
     */
    private final static ThreadLocal<TransactionAttributeSource> TRANSACTION_ATTRIBUTE = new ThreadLocal<TransactionAttributeSource>();

    /**
     * Carries the invocation from invoke into createTransactionIfNecessary, whose Spring signature
     * does not receive it.
     */
    private static final ThreadLocal<MethodInvocation> METHOD_INVOCATION = new ThreadLocal<MethodInvocation>();

    private List<TransactionEvent> transactionEvents;

    /**
     * Head of the per-thread chain of SmartTransactionInfo objects for new transactions; each
     * entry links to the one it replaced.
     */
    private static final ThreadLocal transactionInfoHolder = new NamedThreadLocal("Current aspect-driven bjf transaction");

    public SmartTransactionInterceptor() {
        // LinkedHashSet keeps insertion order: Spring, then EJB3 if present, then XA.
        // AnnotationTransactionAttributeSource asks the parsers in that order and uses the first
        // attribute found.
        Set<TransactionAnnotationParser> annotationParsers = new LinkedHashSet<TransactionAnnotationParser>(3);
        annotationParsers.add(new SpringTransactionAnnotationParser());
        if (ejb3Present) {
            annotationParsers.add(new Ejb3TransactionAnnotationParser());
        }
        annotationParsers.add(new XATransactionAnnotationParser());
        annotationTransactionAtrtibute = new AnnotationTransactionAttributeSource(annotationParsers);
    }

    @Override
    public TransactionAttributeSource getTransactionAttributeSource() {
        if (TRANSACTION_ATTRIBUTE.get() == null) {
            return super.getTransactionAttributeSource();
        } else {
            return TRANSACTION_ATTRIBUTE.get();
        }
    }

    public Object invoke(MethodInvocation invocation) throws Throwable {
        Class targetClass = ((invocation.getThis() != null) ? invocation.getThis().getClass() : null);

        // The annotation source is tried first; a null result means none of the three parsers
        // matched.
        TransactionAttribute txAttr = annotationTransactionAtrtibute.getTransactionAttribute(invocation.getMethod(), targetClass);
        boolean xaTransactionNew = false;

        // set tx attribute holder
        TRANSACTION_ATTRIBUTE.set(super.getTransactionAttributeSource());
        // The thread local was just set to the configured source through super, which bypasses the
        // override. An annotation match replaces it, so super.invoke resolves the same attribute
        // found here.
        if (txAttr != null) {
            TRANSACTION_ATTRIBUTE.set(annotationTransactionAtrtibute);
            LOGGER.info(targetClass.getName() + "#" + invocation.getMethod().getName() + " uses annotation transaction " + txAttr);
            // Only an attribute named exactly "XA" starts XA tracking. xaTransactionNew is true
            // only when no holder existed yet, that is, for the outermost XA call on this thread.
            if ("XA".equals(txAttr.getName())) {
                xaTransactionNew = createXATransactionIfNeed();
            }
        } else {
            txAttr = super.getTransactionAttributeSource().getTransactionAttribute(invocation.getMethod(), targetClass);
        }

        // Must be set before super.invoke, because createTransactionIfNecessary reads it during
        // that call.
        METHOD_INVOCATION.set(invocation);

        Object retVal = null;
        try {
            // The inherited invoke runs the Spring transaction and calls back into the overrides
            // below. The XA commit happens only after Spring has already committed the local
            // transaction.
            retVal = super.invoke(invocation);

            // 如果不是xa transaction，commit没有效果
            commitXAtransaction(xaTransactionNew, invocation);
        } catch (Throwable e) {
            // An XA rollback failure throws a new RuntimeException, which replaces e as the
            // exception leaving invoke.
            rollbackXAtransaction(xaTransactionNew, invocation);
            throw e;
        } finally {
            // 只有xa transaction的发起方在使用，不需要跟spring进行兼容，只用处理清理工作
            clearXATransaciton(xaTransactionNew);
            // Removing both thread locals keeps a pooled thread from carrying this call's
            // invocation or source into its next call.
            METHOD_INVOCATION.remove();
            TRANSACTION_ATTRIBUTE.remove();
        }

        return retVal;
    }

    protected void clearXATransaciton(boolean xaTransactionNew) {
        XATransactionHolder.clearHolder(xaTransactionNew);
    }

    // 返回true，才在后面commit、rollback等动作的时候起作用，否则跳过
    protected boolean createXATransactionIfNeed() {
        // A nested XA call finds the outer call's holder and gets false, so its commit and
        // rollback calls return early and only the outermost call acts.
        if (XATransactionHolder.hasHolder()) {
            return false;
        } else {
            XATransactionHolder.createHolder();
            return true;
        }
    }

    protected String createTransactionId(String joinpointIdentification) {
        // A random UUID with its four hyphens removed: 36 characters become 32 hex digits.
        String txId = UUID.randomUUID().toString().replace("-", "");
        LOGGER.info("create transaction unique id " + txId + " for "
                + joinpointIdentification);
        return txId;
    }

    @Override
    protected TransactionInfo createTransactionIfNecessary(
            TransactionAttribute txAttr, String joinpointIdentification) {
        // Set by invoke just before super.invoke.
        MethodInvocation mi = METHOD_INVOCATION.get();

        beforeTransactionBegin(mi, txAttr);

        // Spring binds its own info to its thread local here. The wrapper is returned instead, so
        // Spring later passes the wrapper to the commit, rollback and cleanup overrides.
        TransactionInfo txInfo = super.createTransactionIfNecessary(txAttr,
                joinpointIdentification);
        // The wrapper's getters delegate to txInfo, so the attribute and name passed to its
        // superclass are not what callers read.
        SmartTransactionInfo smartTransactionInfo = new SmartTransactionInfo(
                txAttr, joinpointIdentification);
        smartTransactionInfo.setInvocation(mi);
        smartTransactionInfo.setTransactionInfo(txInfo);
        TransactionStatus status = txInfo.getTransactionStatus();
        boolean isNewTransaction = isNewTransaction(status);
        String txId;
        // A new transaction gets a fresh id and is pushed onto the chain. A joined call, or one
        // with no transaction, reuses the id of the innermost bound wrapper, or null if none. For
        // example, an outer REQUIRED call gets id A; an inner REQUIRED call joins it and reports
        // A; an inner REQUIRES_NEW call gets id B.
        if (isNewTransaction) {
            txId = createTransactionId(joinpointIdentification);
            smartTransactionInfo.setTxId(txId);
            smartTransactionInfo.bindToThread();
        } else {
            // This wrapper is never bound, so the id comes from the head of the thread chain.
            txId = smartTransactionInfo.getCurrentTxId();
        }

        beginTransactionComplete(mi, txAttr, txId, isNewTransaction);

        return smartTransactionInfo;
    }

    protected boolean isNewTransaction(TransactionStatus status) {
        // A null status, meaning no transaction was created, counts as not new.
        if (status != null && status.isNewTransaction()) {
            return true;
        }
        return false;
    }

    protected void beforeTransactionBegin(MethodInvocation mi,
            TransactionAttribute txAttr) {
        // A null or empty event list turns every callback off; the same check guards each event
        // method below.
        if(CollectionUtils.isEmpty(transactionEvents)) {
            return;
        }
        try {
            // The first handler that throws stops the remaining handlers for this phase; the error
            // is only logged.
            for (TransactionEvent event : transactionEvents) {
                event.beforeTransactionBegin(mi, txAttr);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    protected void beginTransactionComplete(MethodInvocation mi,
            TransactionAttribute txAttr, String txId, boolean isNewTransaction) {
        if (CollectionUtils.isEmpty(transactionEvents)) {
            return;
        }
        try {
            for (TransactionEvent event : transactionEvents) {
                event.beginTransactionComplete(mi, txAttr, txId,
                        isNewTransaction);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    protected void commitTransactionAfterReturning(TransactionInfo txInfo) {
        try {
            // The Spring commit runs first. The chain is popped only after the commit has ended,
            // whether it succeeded or failed.
            super.commitTransactionAfterReturning(txInfo);
        } catch (RuntimeException e) {
            // A failed commit still ends a new transaction, so it pops itself off the thread.
            if (txInfo instanceof SmartTransactionInfo && isNewTransaction(txInfo.getTransactionStatus())) {
                ((SmartTransactionInfo) txInfo).restoreThreadLocalStatus();
            }
            throw e;
        }

        MethodInvocation mi = null;
        if (txInfo instanceof SmartTransactionInfo) {
            mi = ((SmartTransactionInfo) txInfo).getInvocation();
        }
        boolean isNewTransaction = false;
        // hasTransaction is checked first because the status is null when there is no transaction.
        if (txInfo.hasTransaction()
                && txInfo.getTransactionStatus().isNewTransaction()) {
            isNewTransaction = true;
        }
        String txId = null;
        if (txInfo instanceof SmartTransactionInfo) {
            SmartTransactionInfo stxInfo = (SmartTransactionInfo) txInfo;
            // The id is read before the pop, so a new transaction reports its own id, not the id
            // of the transaction it replaced.
            txId = stxInfo.getCurrentTxId();
            if (isNewTransaction) {
                stxInfo.restoreThreadLocalStatus();
            }
        }
        // Handlers are told only after a successful Spring commit, and their failures cannot undo
        // it.
        commitTransactionAfterReturning(mi, txInfo.getTransactionAttribute(),
                txId, isNewTransaction);
    }

    protected void commitTransactionAfterReturning(MethodInvocation mi,
            TransactionAttribute txAttr, String txId, boolean isNewTransaction) {
        if (CollectionUtils.isEmpty(transactionEvents)) {
            return;
        }
        try {
            for (TransactionEvent event : transactionEvents) {
                event.commitTransactionAfterReturning(mi, txAttr, txId,
                        isNewTransaction);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * Spring bound the wrapped info to the thread, so the wrapped one restores the outer info.
     */
    @Override
    protected void cleanupTransactionInfo(TransactionInfo txInfo) {
        // Spring bound its own info, not the wrapper, so the unwrapped info is what it needs to
        // restore the outer one.
        if (txInfo instanceof SmartTransactionInfo) {
            txInfo = ((SmartTransactionInfo) txInfo).getTransactionInfo();
        }
        super.cleanupTransactionInfo(txInfo);
    }

    @Override
    protected void completeTransactionAfterThrowing(TransactionInfo txInfo,
            Throwable ex) {
        MethodInvocation mi = null;
        if (txInfo instanceof SmartTransactionInfo) {
            mi = ((SmartTransactionInfo) txInfo).getInvocation();
        }
        boolean isNewTransaction = false;
        if (txInfo.hasTransaction()
                && txInfo.getTransactionStatus().isNewTransaction()) {
            isNewTransaction = true;
        }
        String txId = null;
        if (txInfo instanceof SmartTransactionInfo) {
            SmartTransactionInfo stxInfo = (SmartTransactionInfo) txInfo;
            // As in the commit path, the id is read before a new transaction pops itself off the
            // chain.
            txId = stxInfo.getCurrentTxId();
            if (isNewTransaction) {
                stxInfo.restoreThreadLocalStatus();
            }
        }

        // The before-handlers run first. The finally block makes sure Spring still completes the
        // transaction, by rollback or by commit according to the rollback rules, even if an Error
        // escapes a handler.
        try {
            beforeRollbackTransactionAfterThrowing(mi,
                    txInfo.getTransactionAttribute(), ex, txId,
                    isNewTransaction);
        } finally {
            super.completeTransactionAfterThrowing(txInfo, ex);

            // If the Spring completion itself throws, the completion handlers are skipped.
            completeTransactionAfterThrowing(mi, txInfo.getTransactionAttribute(), ex, txId, isNewTransaction);
        }
    }

    protected void beforeRollbackTransactionAfterThrowing(MethodInvocation mi,
            TransactionAttribute txAttr, Throwable ex, String txId,
            boolean isNewTransaction) {
        if (CollectionUtils.isEmpty(transactionEvents)) {
            return;
        }
        try {
            for (TransactionEvent event : transactionEvents) {
                event.beforeRollbackTransactionAfterThrowing(mi, txAttr, ex,
                        txId, isNewTransaction);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    protected void completeTransactionAfterThrowing(MethodInvocation mi,
            TransactionAttribute txAttr, Throwable ex, String txId,
            boolean isNewTransaction) {

        if (CollectionUtils.isEmpty(transactionEvents)) {
            return;
        }
        try {
            for (TransactionEvent event : transactionEvents) {
                event.completeTransactionAfterThrowing(mi, txAttr, ex, txId,
                        isNewTransaction);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    protected void commitXAtransaction(boolean xaTransactionNew, MethodInvocation invocation) {
        // No holder means no XA transaction started on this thread, so there is nothing to commit.
        if (!XATransactionHolder.hasHolder()) {
            return;
        }

        if (!xaTransactionNew) {
            LOGGER
                    .info("XA transaction detecting has parent transaction, commit ignores");
            return;
        }

        // Entries are committed in the map's iteration order. Each is marked "commit" before its
        // attempt, so a failed entry also counts as attempted. Example: for entries A, B and C, if
        // B's commit throws, A and B are marked and C is not. The thrown exception reaches
        // invoke's catch, and rollbackXAtransaction then rolls back only C.
        Map<Object, String> xaTransactions = XATransactionHolder.getHolder();
        Set<Map.Entry<Object, String>> iter = xaTransactions.entrySet();
        for (Map.Entry<Object, String> entry : iter) {
            Object transactoon = entry.getKey();

            try {
                entry.setValue("commit");
                TransactionHelper.commit(transactoon);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                LOGGER
                        .fatal("Distributed XA commit failed. due to partial commit failed");
                // The target is notified before the exception escapes; any commits not yet
                // attempted are left for the rollback path.
                partialFailed(true, invocation, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Only targets that implement XAFailedNotification are told. A failure inside the notification
     * is logged so it cannot hide the original error.
     */
    protected void partialFailed(boolean commit, MethodInvocation invocation, Exception e) {
        Object target = invocation.getThis();
        if (target == null) {
            return;
        }

        // Cannot be null here, because a null target returned above.
        Class targetClass = ((invocation.getThis() != null) ? invocation.getThis().getClass() : null);
        if (XAFailedNotification.class.isAssignableFrom(targetClass)) {
            XAFailedNotification notification = (XAFailedNotification)target;
            try {
                if (commit) {
                    notification.partialCommitFailed(targetClass, invocation.getMethod(), e);
                } else {
                    notification.partialRollbackFailed(targetClass, invocation.getMethod(), e);
                }
            } catch (Exception e2) {
                LOGGER.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * Same order and first-failure rule as commitXAtransaction. Entries a failed commit already
     * reached are skipped.
     */
    protected void rollbackXAtransaction(boolean xaTransactionNew, MethodInvocation invocation) {
        if (!XATransactionHolder.hasHolder()) {
            return;
        }

        if (!xaTransactionNew) {
            LOGGER
                    .info("XA transaction detecting has parent transaction, rollback ignores");
            return;
        }

        Map<Object, String> xaTransactions = XATransactionHolder.getHolder();
        Set<Map.Entry<Object, String>> iter = xaTransactions.entrySet();
        for (Map.Entry<Object, String> entry : iter) {
            Object transaction = entry.getKey();
            if ("commit".equals(entry.getValue())) {
                continue;
            }
            try {
                // Marking before the call records the attempt even if the rollback throws.
                entry.setValue("rollback");
                TransactionHelper.rollback(transaction);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                LOGGER
                        .fatal("Distributed XA rollback failed. due to partial rollback failed");
                partialFailed(false, invocation, e);
                // The first rollback failure stops the remaining entries from being rolled back.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
    }

    /**
     * A null or empty list leaves every event callback inactive.
     */
    public final void setTransactionEvents(List<TransactionEvent> transactionEvents) {
        this.transactionEvents = transactionEvents;
    }

    /**
     * Inner class because Spring's TransactionInfo is an inner class of the aspect; super gets the
     * enclosing instance implicitly.
     */
    @SuppressWarnings({"unused", "serial"})
    protected class SmartTransactionInfo extends TransactionInfo {
        public void setTxId(String txId) {
            this.txId = txId;
        }

        // The invocation captured in createTransactionIfNecessary, passed to handlers and to
        // partial-failure notification.
        private MethodInvocation invocation;
        // The Spring info that every overridden getter delegates to; it must be set before any of
        // them is called.
        private TransactionInfo transactionInfo;
        // The chain head that was replaced when this wrapper was bound, and that
        // restoreThreadLocalStatus puts back.
        private SmartTransactionInfo oldTransactionInfo;

        // Set only for new transactions; joined calls leave it null.
        private String txId;

        @Override
        public TransactionAttribute getTransactionAttribute() {
            return transactionInfo.getTransactionAttribute();
        }

        @Override
        public String getJoinpointIdentification() {
            return transactionInfo.getJoinpointIdentification();
        }

        @Override
        public void newTransactionStatus(TransactionStatus status) {
            transactionInfo.newTransactionStatus(status);
        }

        @Override
        public TransactionStatus getTransactionStatus() {
            return transactionInfo.getTransactionStatus();
        }

        @Override
        public boolean hasTransaction() {
            return transactionInfo.hasTransaction();
        }

        public SmartTransactionInfo(TransactionAttribute transactionAttribute,
                String joinpointIdentification) {
            super(transactionAttribute, joinpointIdentification);
        }

        /**
         * @return the invocation
         */
        public MethodInvocation getInvocation() {
            return invocation;
        }

        /**
         * @param invocation
         *            the invocation to set
         */
        public void setInvocation(MethodInvocation invocation) {
            this.invocation = invocation;
        }

        public TransactionInfo getTransactionInfo() {
            return transactionInfo;
        }

        public void setTransactionInfo(TransactionInfo transactionInfo) {
            this.transactionInfo = transactionInfo;
        }

        private String getCurrentTxId() {
            // Reads the chain head for this thread, not this wrapper's own id.
            SmartTransactionInfo info = (SmartTransactionInfo) SmartTransactionInterceptor.transactionInfoHolder
                    .get();
            if (info == null) {
                return null;
            }
            return info.getTxId();
        }

        // Walks the oldTransactionInfo links outward until it finds an entry that has an id.
        private String getTxId() {
            if (txId != null) {
                return txId;
            }
            if (oldTransactionInfo != null) {
                return oldTransactionInfo.getTxId();
            }

            return null;
        }

        private void bindToThread() {
            // Push: remember the current head, then become the head.
            this.oldTransactionInfo = (SmartTransactionInfo) SmartTransactionInterceptor.transactionInfoHolder
                    .get();
            SmartTransactionInterceptor.transactionInfoHolder.set(this);
        }

        private void restoreThreadLocalStatus() {
            // Pop: each bind needs exactly one restore, in reverse order of binding. Restoring out
            // of order would leave an outer wrapper's id reported for the wrong transaction.
            SmartTransactionInterceptor.transactionInfoHolder.set(oldTransactionInfo);
        }
    }
}
