/*
 * Runs the server side of a distributed transaction, tying every remote call that carries the same
 * xid to one Spring transaction. doInvokeAfterAuthentication first asks isDoTransaction whether
 * the call was fully handled here. A begin call opens a transaction through the
 * PlatformTransactionManager and keeps a copy of the thread's bound resources and synchronization
 * flags under the xid. Later calls rebind that copy to whichever worker thread serves them, and
 * commit or rollback calls rebind it, drop it and complete the transaction. Handled calls return
 * true, so the target is never invoked and the client gets null, and the thread's bindings are
 * cleared around each call. A cleaner started by afterPropertiesSet rolls back xids older than
 * their timeout every 2 seconds, and destroy stops it.
 */
package com.baidu.bjf.remoting.support.transaction;

import com.baidu.bjf.datasource.DynamicDataSourceKeyImpl;
import com.baidu.bjf.remoting.support.ssl.SslRemoteInvocationExecutor;
import com.baidu.bjf.remoting.support.transaction.utils.TransactionManagerUtils;
import com.baidu.bjf.transaction.TransactionHolder;
import com.baidu.bjf.transaction.exception.InvalidTransactionException;
import com.baidu.bjf.transaction.exception.UnsupportTransactionException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DelegatingTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeEditor;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 基于spring remote模块分布式事务控制器<br>
 * <b>该组件基于spring transaction但对其做了扩展</b>
 */
public class XASslRemoteInvocationExecutor extends SslRemoteInvocationExecutor implements InitializingBean,
        DisposableBean {
    private static final Logger LOGGER = Logger.getLogger(XASslRemoteInvocationExecutor.class);

    /**
     * When null, calls with an xid get no transaction handling, and calls whose method name is a
     * transaction method fail with UnsupportTransactionException.
     */
    private PlatformTransactionManager transactionManager;

    /**
     * Single-thread pool that only runs the expiration cleaner.
     */
    private ExecutorService exe;

    /**
     * xid数据5分钟没有使用直接过期<br>
     * 如果服务端启动transaction那么会有定时器来清除过期事务
     */
    private long transactionTimeOut = 5 * 60 * 1000;

    private ExpirationTransactionCleaner cleaner;

    // 暂时保存事务详细数据信息<transaction_id, TransactionInfo>
    private final Map<String, TransactionInfo> transactionInfoHolder = new ConcurrentHashMap<String, TransactionInfo>();

    /**
     * Per-xid copy of the thread's resource map taken right after begin. It is removed by
     * resetAndCleanResource at commit or rollback, so an absent entry means the xid is unknown or
     * already finished.
     */
    private final Map<String, Map<Object, Object>> transactionResources =
            new ConcurrentHashMap<String, Map<Object, Object>>();

    /**
     * Per-xid snapshot of Spring's thread-local transaction flags, restored with the resources on
     * every later call.
     */
    private final Map<String, TransactionHolderInfo> transactionHolders =
            new ConcurrentHashMap<String, TransactionHolderInfo>();

    /**
     * Optional hook, called for every call that has an xid, before begin, commit or rollback are
     * dispatched.
     */
    private XATransactionCallback transactionCallback;

    private final Set<Object> transactionResourcesValidKeys = Collections.synchronizedSet(new HashSet<Object>());

    /**
     * Text parsed by TransactionAttributeEditor in createTransaction; it is the only propagation
     * used for server-side transactions.
     */
    private static final String TRANSACTON_PROPAGATION_REQUIRED = "PROPAGATION_REQUIRED";

    /**
     * Return the PlatformTransactionManager for this executor.
     */
    protected PlatformTransactionManager getTransactionManager() {
        return transactionManager;
    }

    /**
     * 事务管理器，注意其不一定和业务聚合
     * 
     * @param transactionManager
     */
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public Object doInvokeAfterAuthentication(RemoteInvocation invocation, Object targetObject)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        //是否事务方法过滤设置到这里
        if (isDoTransaction(invocation, targetObject)) {
            // The call was handled here (begin, commit, rollback or ignored), so no target method
            // runs and the client receives null.
            return null;
        }
        return doInvokeAfterTransactionFilter(invocation, targetObject);
    }

    /**
     * Invokes the target with whatever isDoTransaction bound to this thread, then always unbinds,
     * so a pooled thread does not carry the xid's connection into its next request.
     */
    public Object doInvokeAfterTransactionFilter(RemoteInvocation invocation, Object targetObject)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            Object result = super.doInvokeAfterAuthentication(invocation, targetObject);
            return result;
        } finally {
            //无论如何我们都要清理下
            try {
                // Errors from unbinding are swallowed so they cannot replace the result or the
                // target's own exception.
                unbindResource();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when the call has been completely handled here. Checks run in order: pre-clean,
     * ignore mark, missing xid, manager presence, begin/commit/rollback, and finally rebinding for
     * an ordinary business call.
     */
    protected boolean isDoTransaction(RemoteInvocation invocation, Object targetObject) {
        String methodName = invocation.getMethodName();

        String xid = (String) invocation.getAttribute("XID_PROPERTY_NAME");
        String className = (String) invocation.getAttribute("proxy_interface_name");

        LOGGER.warn("Rmi-Invoke(before invoke):" + className + "#" + methodName + "(" + "xid=" + xid + ","
                + TransactionHolder.getResourceDecription() + ")");

        try {
            unbindResource();//如果不清理状态在下段逻辑的时候会出问题
        } catch (Exception e) {
        }

        LOGGER.warn("Rmi-Invoke(after pre-clean):" + className + "#" + methodName + "(" + "xid=" + xid + ","
                + TransactionHolder.getResourceDecription() + ")");

        String timeOutStr = (String) invocation.getAttribute("tx_time_out");
        // A missing or non-numeric attribute gives -1. For example "30000" gives 30000 ms, while
        // "abc" gives -1, which a begin call replaces with transactionTimeOut.
        long timeOut = NumberUtils.toLong(timeOutStr, -1L);

        String xaIngoreMark = (String) invocation.getAttribute("ignore_xa_method_action");
        // Only the exact text "true" skips the call entirely: no target invocation and no
        // transaction work. The client factory sets it for manual begin, commit or rollback calls
        // it wants ignored.
        if (xaIngoreMark != null && xaIngoreMark.equals("true")) {
            return true;
        }

        if (xid == null) {
            // Without an xid this is a plain call; the target runs on a thread just cleared above.
            return false;
        }

        if (isTransactionSupport(getTransactionManager())) {
            // 强制开启写状态
            DynamicDataSourceKeyImpl.setWriteKeyForce();
            LOGGER.info("set to database by write key in distribute transaction(XA)");

            // 实现在事务中对数据库的sync
            if (transactionCallback != null) {
                transactionCallback.onTransaction(methodName, xid);
            }

            //目前的事务控制逻辑
            if (TransactionManagerUtils.isBeginTransactionMethod(methodName)) {
                unbindResource();//这里考虑最后这三个方法最好每次都起个新连接

                if (timeOut == -1) {
                    timeOut = this.transactionTimeOut;
                }
                // getTransaction runs on a thread cleared just above, so whatever the manager
                // binds for the new transaction is what the following lines copy.
                createTransaction(xid, timeOut, invocation);

                Map txResource = TransactionSynchronizationManager.getResourceMap();
                //TODO:这里需要校验一下resource的类型 如果类型有不满足则不创建
                if (txResource != null) {
                    Map mapCopy = new HashMap<Object, Object>(txResource);// 建立一个map的拷贝而不去在这里直接引用
                    // Later calls rebind these same holder objects, so every call with this xid
                    // works on the connection opened here.
                    transactionResources.put(xid, mapCopy);
                    //snap shot 当前事务holder信息
                    snapShotTransactionHolder(xid);
                }

                return true;// mark没有往下传递下去
            } else if (TransactionManagerUtils.isCommitMethod(methodName)) {//目前不校验xid
                // Throws InvalidTransactionException if the xid has no stored resources, for
                // example after the cleaner rolled it back.
                doCommit(xid);
                return true;// mark没有往下传递下去
            } else if (TransactionManagerUtils.isRollbackMethod(methodName)) {//目前不校验xid
                doRollback(xid);
                return true;// mark没有往下传递下去
            }
            // 先查看一下校验状态有效
            if (checkResourceValid(xid)) {
                //重设当前的事务holder参数以及事务信息包括resource
                resetResource(xid);
            } else {
                unbindResource();//resource无效则先清理之前数据
            }
        } else if (TransactionManagerUtils.isTransactionMethod(methodName)) {
            // The client sent an xid with a begin, commit or rollback name, but this server has no
            // transaction manager.
            throw new UnsupportTransactionException("current rmi service didn't set transaction enabeld ");
        }
        return false;
    }

    /**
     * 在一开始保存当前事务快照
     * <pre>
     * 在多线程环境下这样做风险比较大
     * </pre>
     * @param xid
     */
    private void snapShotTransactionHolder(String xid) {
        // Captures the flags Spring keeps per thread, so a later call on another thread appears to
        // run inside the same transaction once recoverTransctionHolder restores them.
        TransactionHolderInfo holder = new TransactionHolderInfo();

        //判断是否在事物上下文
        holder.active = TransactionSynchronizationManager.isActualTransactionActive();
        //当前事物隔离等级
        holder.isolationLevel = TransactionSynchronizationManager.getCurrentTransactionIsolationLevel();
        //是否只读
        holder.readOnly = TransactionSynchronizationManager.isCurrentTransactionReadOnly();
        //事务名称
        holder.name = TransactionSynchronizationManager.getCurrentTransactionName();

        // A second begin with the same xid overwrites the earlier snapshot.
        this.transactionHolders.put(xid, holder);
    }

    /**
     * 根据xid恢复当前上下文
     * 
     * @param xid
     */
    private void recoverTransctionHolder(String xid) {
        TransactionHolderInfo holder = this.transactionHolders.get(xid);
        if (holder == null) {
            // Without a snapshot the thread's flags are left unchanged.
            return;
        }

        TransactionSynchronizationManager.setActualTransactionActive(holder.active);
        TransactionSynchronizationManager.setCurrentTransactionIsolationLevel(holder.isolationLevel);
        TransactionSynchronizationManager.setCurrentTransactionReadOnly(holder.readOnly);
        TransactionSynchronizationManager.setCurrentTransactionName(holder.name);
    }

    /**
     * 检查xid保存的资源中是否有DataSource对应的连接
     * 
     * @param xid
     * @return 有连接资源时返回true
     */
    private boolean checkResourceValid(String xid) {
        Map map = transactionResources.get(xid);
        if (map == null) {
            throw new InvalidTransactionException("transaction id is invalid maybe xid is already time out.");
        }

        ConnectionHolder ch = null;
        // Only whether some DataSource key holds a non-null value matters. With several DataSource
        // keys, the last one visited decides.
        for (Object key : map.keySet()) {
            if (key instanceof DataSource) {
                // The value under a DataSource key is expected to be a ConnectionHolder.
                ch = (ConnectionHolder) map.get(key);
            }
        }
        if (ch == null) {
            return false;
        }
        return true;
    }

    /**
     * 事务的提交
     * 
     * @param xid
     */
    private void doCommit(String xid) {
        // Rebinding first makes the manager commit on this thread with the xid's own connection.
        // Removing the snapshot before committing lets only one thread finish a given xid, and the
        // finally block leaves the thread clean even if commit throws.
        resetAndCleanResource(xid);
        try {
            commitTransactionAfterReturning(xid);
        } finally {
            unbindResource();
        }
    }

    /**
     * 事务的回滚<pre>
     * 此处的回滚是指事务的回滚
     * </pre>
     * @param xid
     */
    private void doRollback(String xid) {
        // Same order as doCommit. The expiration cleaner also calls this, so on its own thread it
        // binds the expired xid's resources, rolls back and unbinds.
        resetAndCleanResource(xid);
        try {
            rollbackTransactionAfterReturning(xid);
        } finally {
            unbindResource();
        }
    }

    /**
     * 把xid保存的资源绑定到当前线程并恢复事务holder信息
     * 
     * @param xid
     */
    private void resetResource(String xid) {
        // Throws for an unknown xid before anything is bound, leaving the thread's state
        // untouched.
        Map map = transactionResources.get(xid);
        if (map == null) {
            throw new InvalidTransactionException("transaction id is invalid maybe xid is already time out.");
        }
        for (Object key : map.keySet()) {
            // Replaces any binding the thread already has for the same key.
            bindResourceIfNecessary(key, map.get(key));
        }
        //恢复当前事务holder信息
        recoverTransctionHolder(xid);
    }

    /**
     * 把事务上下文清空<br>
     * <pre>
     * 把当前数据上下文全部清理
     * 1.resourece(if active)
     * 2.synchronizations(if active)
     * </pre>
     */
    private void unbindResource() {
        Map map = TransactionSynchronizationManager.getResourceMap();
        if (map == null) {
            return;
        }
        // Works on a copy because each unbindResource call changes the thread's bindings that the
        // returned map reflects.
        Map mapCopy = new HashMap<Object, Object>(map);
        for (Object key : mapCopy.keySet()) {
            TransactionSynchronizationManager.unbindResource(key);
        }
        // The guard is needed because clearSynchronization throws IllegalStateException when
        // synchronization is not active.
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.clearSynchronization();
        }
    }

    /**
     * 把事务数据回填到current thread中<pre>
     * 如何更好的检测数据的有效性
     * </pre>
     * @param xid
     */
    private void resetAndCleanResource(String xid) {
        resetResource(xid);
        // 只有成功移除资源的线程才继续提交或回滚，与清理器并发时另一方同样报xid无效
        if (this.transactionResources.remove(xid) == null) {
            // Reached only after resetResource succeeded, which can happen when the cleaner
            // removes the entry between the two steps; the resources bound by resetResource are
            // then cleared by the caller's finally block.
            throw new InvalidTransactionException("transaction id is invalid maybe xid is already time out.");
        }
        // The xid's flag snapshot is dropped together with its resources.
        this.transactionHolders.remove(xid);
    }

    private void bindResourceIfNecessary(Object key, Object txResource) {
        if (txResource == null) {
            // Null values are skipped rather than bound.
            return;
        }
        if (TransactionSynchronizationManager.hasResource(key)) {
            // Spring's bindResource throws IllegalStateException when a key is already bound, so
            // any existing binding is removed first.
            TransactionSynchronizationManager.unbindResource(key);
        }
        TransactionSynchronizationManager.bindResource(key, txResource);

    }

    /**
     * 当前rmi服务是否对事务支持
     * 
     * @param transactionManager
     * @return
     */
    private boolean isTransactionSupport(PlatformTransactionManager transactionManager) {
        // Only checks for a configured manager, and logs the warning on every call where it is
        // missing.
        boolean bRet = transactionManager != null;
        if (!bRet) {
            LOGGER.warn("rmi service not support transaction now."
                    + " if need transaction please set 'transactionManager' property to support it");
        }
        return bRet;
    }

    /**
     * Roll back the transaction registered under the given xid.
     * 
     * @param xid
     *            the transaction id
     */
    protected void rollbackTransactionAfterReturning(String xid) {
        // A missing entry (already completed or already cleaned) makes this a silent no-op.
        TransactionInfo txInfo = this.transactionInfoHolder.get(xid);
        try {
            if (txInfo != null && txInfo.hasTransaction()) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Completing transaction for [" + txInfo.getJoinpointIdentification() + "]");
                }
                // Starts an empty synchronization list before completing, discarding any callbacks
                // registered earlier on this thread, so the manager's completion runs with
                // synchronization active.
                if (!TransactionSynchronizationManager.isSynchronizationActive()) {
                    TransactionSynchronizationManager.initSynchronization();
                } else {
                    TransactionSynchronizationManager.clearSynchronization();
                    TransactionSynchronizationManager.initSynchronization();
                }
                getTransactionManager().rollback(txInfo.getTransactionStatus());
            }
        } finally {
            // Removed even when rollback throws, so the cleaner does not retry this xid.
            this.transactionInfoHolder.remove(xid);
        }
    }

    /**
     * Commit the transaction registered under the given xid.
     * 
     * @param xid
     *            the transaction id
     */
    protected void commitTransactionAfterReturning(String xid) {
        // Same flow as the rollback method, ending in commit instead.
        TransactionInfo txInfo = this.transactionInfoHolder.get(xid);
        try {
            if (txInfo != null && txInfo.hasTransaction()) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Completing transaction for [" + txInfo.getJoinpointIdentification() + "]");
                }
                if (!TransactionSynchronizationManager.isSynchronizationActive()) {
                    TransactionSynchronizationManager.initSynchronization();
                } else {
                    TransactionSynchronizationManager.clearSynchronization();
                    TransactionSynchronizationManager.initSynchronization();
                }
                getTransactionManager().commit(txInfo.getTransactionStatus());
            }
        } finally {
            // Removed even when commit throws, so a failed commit is not later rolled back by the
            // cleaner.
            this.transactionInfoHolder.remove(xid);
        }
    }

    /**
     * 
     * @param xid
     * @param transactionTimeOut
     * @param invocation 为了得到interface下的名字
     */
    private void createTransaction(String xid, long transactionTimeOut, final RemoteInvocation invocation) {

        // The timeout passed in is not applied to this attribute; it is only stored in
        // TransactionInfo for the cleaner's expiry check.
        TransactionAttributeEditor editor = new TransactionAttributeEditor();
        editor.setAsText(TRANSACTON_PROPAGATION_REQUIRED);

        Object value = (TransactionAttribute) editor.getValue();
        // The parsed attribute has no name, so it is wrapped to report "interface.method". For
        // example, proxy_interface_name "a.B" with method "m" gives "a.B.m".
        if (value != null && ((TransactionAttribute) value).getName() == null) {
            value = new DelegatingTransactionAttribute((TransactionAttribute) value) {
                @Override
                public String getName() {
                    String className = (String) invocation.getAttribute("proxy_interface_name");
                    return className + "." + invocation.getMethodName();
                }
            };
        }

        TransactionStatus status = null;
        if (value != null) {
            PlatformTransactionManager tm = getTransactionManager();
            if (tm != null) {
                // With REQUIRED propagation, this starts a new transaction or joins one already
                // active on the thread; the thread was cleared before this call.
                status = tm.getTransaction((TransactionDefinition) value);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Skipping transactional joinpoint [" + xid
                            + "] because no transaction manager has been configured");
                }
            }
        }

        // A null status leaves hasTransaction false, so a later commit or rollback only removes
        // the entry.
        prepareTransactionInfo((TransactionAttribute) value, xid, status, transactionTimeOut);
    }

    /**
     * Prepare a TransactionInfo for the given attribute and status object.
     * 
     * @param txAttr
     *            the TransactionAttribute (may be <code>null</code>)
     * @param joinpointIdentification
     *            the transaction id
     * @param status
     *            the TransactionStatus for the current transaction
     * @return the prepared TransactionInfo object
     */
    protected TransactionInfo prepareTransactionInfo(TransactionAttribute txAttr, String joinpointIdentification,
            TransactionStatus status, long transactionTimeOut) {
        // The creation time is taken now, so expiry counts from begin, not from the last call on
        // the xid.
        TransactionInfo txInfo = new TransactionInfo(txAttr, joinpointIdentification, transactionTimeOut);
        if (txAttr != null) {
            // We need a transaction for this method.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Getting transaction for [" + txInfo.getJoinpointIdentification() + "]");
            }
            txInfo.newTransactionStatus(status);
        } else {
            // The TransactionInfo.hasTransaction() method will return false.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Don't need to create transaction for [" + joinpointIdentification
                        + "]: This method isn't transactional.");
            }
        }

        // 按xid登记事务信息，提交、回滚和过期清理时据此查找
        txInfo.bindToThread();
        // The returned object is not needed by createTransaction; commit, rollback and the cleaner
        // find it through transactionInfoHolder.
        return txInfo;
    }

    /**
     * 事务默认过期时间
     * 
     * @param transactionTimeOut
     */
    public void setTransactionTimeOut(long transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

    /**
     * Per-xid record of the attribute, status, start time and timeout; the status is what commit
     * and rollback hand to the manager.
     */
    protected class TransactionInfo {

        private final TransactionAttribute transactionAttribute;

        private final String joinpointIdentification;

        private TransactionStatus transactionStatus;

        private Date createDate;
        private long timeOut;

        public TransactionInfo(TransactionAttribute transactionAttribute, String joinpointIdentification, long timeOut) {
            this.transactionAttribute = transactionAttribute;
            this.joinpointIdentification = joinpointIdentification;
            this.createDate = new Date();
            this.timeOut = timeOut;
        }

        public TransactionAttribute getTransactionAttribute() {
            return this.transactionAttribute;
        }

        public String getJoinpointIdentification() {
            return this.joinpointIdentification;
        }

        public void newTransactionStatus(TransactionStatus status) {
            this.transactionStatus = status;
        }

        public TransactionStatus getTransactionStatus() {
            return this.transactionStatus;
        }

        public boolean hasTransaction() {
            return (this.transactionStatus != null);
        }

        private void bindToThread() {
            // Stores the record in the executor's shared map under the xid, replacing any earlier
            // record for the same xid.
            transactionInfoHolder.put(this.joinpointIdentification, this);
        }

        @Override
        public String toString() {
            return this.transactionAttribute.toString();
        }

        /**
         * Expired once elapsed milliseconds reach the timeout. For example, a timeout of 300000
         * and an age of 300001 ms gives true; a timeout of 0 or any negative value other than -1
         * expires on the next scan.
         */
        public boolean isExpired(long timeout) {
            return timeout <= getExpirationTime();
        }

        public boolean isExpired() {
            return isExpired(this.timeOut);
        }

        /**
         * 返回时间过去了多少时间(ms)
         * 
         * @return
         */
        public long getExpirationTime() {
            if (this.createDate == null) {
                // The constructor always sets createDate, so this branch is not reached through
                // the shown code.
                return -1L;
            }
            long passed = System.currentTimeMillis() - this.createDate.getTime();
            return passed;
        }
    }

    private class TransactionHolderInfo {
        boolean active;
        /**
         * Null means no isolation level was set for the current transaction.
         */
        Integer isolationLevel;
        boolean readOnly;
        String name;
    }

    /**
     * 过期事务清理器
     *
     */
    private class ExpirationTransactionCleaner implements Runnable {
        private final Logger LOGGER = Logger.getLogger(ExpirationTransactionCleaner.class);

        /**
         * Set only once run actually starts; afterPropertiesSet checks it before submitting the
         * cleaner again.
         */
        private volatile boolean runing;

        /**
         * Checked once per loop pass, so after close() the loop ends within about one 2 s sleep.
         */
        private volatile boolean close = false;

        private XASslRemoteInvocationExecutor executer;

        public ExpirationTransactionCleaner(XASslRemoteInvocationExecutor executer) {
            this.executer = executer;
        }

        public boolean isRuning() {
            return runing;
        }

        public void close() {
            close = true;
        }

        @Override
        public void run() {
            runing = true;
            while (true) {
                if (close) {
                    break;
                }

                // Scans a copy so requests can add or remove entries while the scan runs.
                Map<String, TransactionInfo> ts = new HashMap<String, XASslRemoteInvocationExecutor.TransactionInfo>(
                        this.executer.transactionInfoHolder);
                Set<String> xids = ts.keySet();
                for (String xid : xids) {
                    TransactionInfo info = ts.get(xid);
                    if (info.isExpired()) {
                        try {
                            LOGGER.info("begin to clean expiration xid=" + xid + " expired time="
                                    + info.getExpirationTime());
                            // Goes through the same path as a client rollback, removing the
                            // resource snapshot and the TransactionInfo entry.
                            executer.doRollback(xid);
                            LOGGER.info("clean xid=" + xid + " success");
                        } catch (Exception e) {
                            // A failure for one xid is logged and the scan moves on to the rest.
                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info(e.getMessage(), e);
                            }
                        }
                    }
                }

                try {
                    //2s扫描一次
                    Thread.sleep(2000L);
                } catch (Exception e) {
                    // An interrupt does not stop the loop; only the close flag does.
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(e);
                    }
                }

            }
            runing = false;

        }
    }

    @Override
    public void destroy() throws Exception {
        // Sets the stop flag. shutdown does not interrupt the running task, so the loop exits
        // after its current sleep.
        if (cleaner != null) {
            cleaner.close();
        }

        if (exe != null) {
            exe.shutdown();
            exe = null;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The cleaner is created once and reused if this is called again.
        if (cleaner == null) {
            cleaner = new ExpirationTransactionCleaner(this);
        }
        if (!cleaner.isRuning()) {
            // A new single-thread pool is created when none exists or the previous one was shut
            // down by destroy.
            if (exe == null || exe.isShutdown()) {
                exe = Executors.newFixedThreadPool(1);
            }
            exe.execute(cleaner);
        }
    }

    public void setTransactionCallback(XATransactionCallback transactionCallback) {
        this.transactionCallback = transactionCallback;
    }
}
