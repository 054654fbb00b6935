/*
 * Runs the server side of a distributed transaction keyed by an xid, on top of Spring's
 * PlatformTransactionManager and the thread-bound state in TransactionSynchronizationManager.
 * beginTransaction starts a PROPAGATION_REQUIRED transaction, then saves a copy of the thread's
 * bound resources and transaction flags under the xid. resumeTx, commit and rollback rebind that
 * saved state to whichever thread calls them before they act. Three concurrent maps keyed by xid
 * hold this shared state. afterPropertiesSet starts a background cleaner that rolls back
 * transactions older than their timeout, and destroy stops it.
 */
package com.baidu.bjf.transaction.dtc.server;

import com.baidu.bjf.datasource.DynamicDataSourceKeyImpl;
import com.baidu.bjf.transaction.TransactionHolder;
import com.baidu.bjf.transaction.exception.InvalidTransactionException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DelegatingTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeEditor;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * This class provides distribute transaction service.
 * 
 */
public final class DTCTransactionServer implements
		DTCServerTransactionManager, InitializingBean, DisposableBean {
	private static final Logger LOGGER = Logger
			.getLogger(DTCTransactionServer.class);
	/**
	 * Maps each xid to its TransactionInfo. createTransaction fills it, completing a commit or
	 * rollback empties it, and the cleaner scans it for expired entries.
	 */
	private final Map<String, TransactionInfo> transactionInfoHolder;
	// save transaction resource
	private final Map<String, Map<Object, Object>> transactionResources;
	/**
	 * Maps each xid to the thread's transaction flags as captured at begin. They are written back
	 * onto the calling thread whenever the saved resources are rebound.
	 */
	private final Map<String, TransactionHolderInfo> transactionHolders;
	/**
	 * Milliseconds the cleaner sleeps between scans, read on every pass of its loop.
	 */
	private long transactionTimeoutCheckInterval = 1000;// default is 1 second;
	private ExecutorService exe;
	/**
	 * Used when beginTransaction receives a timeout of zero or less.
	 */
	private long transactionTimeOut = 300000;// default transaction timeout is
												// 5 mins
	private ExpirationTransactionCleaner cleaner;
	/**
	 * When this is null, beginTransaction, commit and rollback return at once after a warning;
	 * resumeTx does not check it.
	 */
	private PlatformTransactionManager transactionManager;

	public DTCTransactionServer() {
		this.transactionInfoHolder = new ConcurrentHashMap<String, TransactionInfo>();
		this.transactionResources = new ConcurrentHashMap<String, Map<Object, Object>>();
		this.transactionHolders = new ConcurrentHashMap<String, TransactionHolderInfo>();
	}

	public void setTransactionTimeoutCheckInterval(
			long transactionTimeoutCheckInterval) {
		this.transactionTimeoutCheckInterval = transactionTimeoutCheckInterval;
	}

	/**
	 * Clears any bindings left on the calling thread and opens a Spring transaction for the xid.
	 * It then stores a copy of the thread's resource map and flags so later calls on other threads
	 * can rebind them. The bindings stay on this thread after it returns.
	 */
	@Override
	public void beginTransaction(String xid, long timeout) {
		if (!isTransactionSupport()) {
			return;
		}
		prepareExecute(xid);
		long transactionTimout;
		// A non-positive timeout falls back to the default. For example, a timeout of 0 gives
		// 300000 ms, while 60000 stays 60000.
		if (timeout > 0) {
			transactionTimout = timeout;
		} else {
			transactionTimout = transactionTimeOut;
		}
		createTransaction(xid, transactionTimout);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("create DTC server transaction with transaction time out:"
					+ transactionTimout);
		}
		Map txResource = TransactionSynchronizationManager.getResourceMap();
		if (txResource != null) {
			// The live map changes as this thread's resources are unbound, so a copy is kept;
			// resumeTx, commit and rollback rebind that copy.
			Map mapCopy = new HashMap(txResource);
			transactionResources.put(xid, mapCopy);
			snapShotTransactionHolder(xid);
		}

	}

	/**
	 * Parses PROPAGATION_REQUIRED into an attribute, asks the transaction manager for a
	 * transaction and registers the result under the xid.
	 */
	private void createTransaction(final String xid, long transactionTimeOut) {
		TransactionAttributeEditor editor = new TransactionAttributeEditor();
		editor.setAsText(TRANSACTON_PROPAGATION_REQUIRED);
		TransactionAttribute ta = (TransactionAttribute) editor.getValue();
		// A parsed attribute without a name is wrapped so that the transaction is named after the
		// xid; for example, xid abc gives DTC_xid=abc.
		if (ta != null && ta.getName() == null) {
			ta = new DelegatingTransactionAttribute(ta) {
				@Override
				public String getName() {
					return "DTC_xid=" + xid;
				}
			};
		}
		TransactionStatus status = null;
		if (ta != null) {
			PlatformTransactionManager tm = getTransactionManager();
			if (tm != null) {
				status = tm.getTransaction(ta);
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Skipping transactional joinpoint ["
							+ xid
							+ "] because no transaction manager has been configured");
				}
			}
		}
		// The info is registered even when status is null. Such an entry reports no transaction,
		// so completing it commits or rolls back nothing.
		prepareTransactionInfo(ta, xid, status, transactionTimeOut);
	}

	/**
	 * Captures the calling thread's four transaction flags right after the transaction starts;
	 * recoverTransctionHolder writes them back.
	 */
	private void snapShotTransactionHolder(String xid) {
		TransactionHolderInfo holder = new TransactionHolderInfo();
		holder.active = TransactionSynchronizationManager
				.isActualTransactionActive();
		holder.isolationLevel = TransactionSynchronizationManager
				.getCurrentTransactionIsolationLevel();
		holder.readOnly = TransactionSynchronizationManager
				.isCurrentTransactionReadOnly();
		holder.name = TransactionSynchronizationManager
				.getCurrentTransactionName();
		transactionHolders.put(xid, holder);
	}

	/**
	 * The order matters. prepareExecute clears the thread, then resetAndCleanResource rebinds the
	 * saved resources so the transaction manager finds the connection on this thread, and only
	 * then is the stored status committed. The finally block strips every binding even if the
	 * commit throws.
	 */
	@Override
	public void commit(String xid) {
		if (!isTransactionSupport()) {
			return;
		}
		try {
			prepareExecute(xid);
			resetAndCleanResource(xid);
			commitTransactionAfterReturning(xid);
		} finally {
			unbindResource();
		}
	}

	/**
	 * Rebinds first and removes second, so an unknown xid fails inside resetResource before
	 * anything is removed.
	 */
	private void resetAndCleanResource(String xid) {
		resetResource(xid);
		// Only the thread that removes the resources goes on to complete the xid; a commit racing
		// the cleaner's rollback gets the same error as one that comes after it.
		if (transactionResources.remove(xid) == null) {
			throw new InvalidTransactionException(
					"transaction id is invalid maybe xid is already time out.");
		}
		transactionHolders.remove(xid);
	}

	/**
	 * Follows the same sequence as commit but ends in a rollback. The cleaner calls it for expired
	 * xids from its own thread.
	 */
	@Override
	public void rollback(String xid) {
		if (!isTransactionSupport()) {
			return;
		}
		try {
			prepareExecute(xid);
			resetAndCleanResource(xid);
			rollbackTransactionAfterReturning(xid);
		} finally {
			unbindResource();
		}
	}

	/**
	 * Wraps the attribute, status and timeout in a TransactionInfo and stores it under the
	 * identifier, which the callers here pass as the xid. A null attribute leaves the status
	 * unset.
	 */
	protected TransactionInfo prepareTransactionInfo(
			TransactionAttribute txAttr, String joinpointIdentification,
			TransactionStatus status, long transactionTimeOut) {

		TransactionInfo txInfo = new TransactionInfo(txAttr,
				joinpointIdentification, transactionTimeOut);
		if (txAttr != null) {
			// We need a transaction for this method...
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Getting transaction for ["
						+ txInfo.getJoinpointIdentification() + "]");
			}
			txInfo.newTransactionStatus(status);
		} else {
			// The TransactionInfo.hasTransaction() method will return
			// false.
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Don't need to create transaction for ["
						+ joinpointIdentification
						+ "]: This method isn't transactional.");
			}
		}
		// Stores the info in the shared map, not in thread-local state, so the cleaner thread can
		// see it.
		txInfo.bindToThread();
		return txInfo;
	}

	/**
	 * Rolls back the status stored at begin; a missing entry, or one without a status, does
	 * nothing. The entry leaves transactionInfoHolder whether or not the rollback throws, so the
	 * cleaner no longer finds it there.
	 */
	protected void rollbackTransactionAfterReturning(String xid) {
		TransactionInfo txInfo = transactionInfoHolder.get(xid);
		try {
			if (txInfo != null && txInfo.hasTransaction()) {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Completing transaction for ["
							+ txInfo.getJoinpointIdentification() + "]");
				}
				// Synchronization is cleared and re-initialised so the manager starts completion
				// with an active, empty synchronization list, not one left by earlier work on this
				// thread.
				if (!TransactionSynchronizationManager
						.isSynchronizationActive()) {
					TransactionSynchronizationManager.initSynchronization();
				} else {
					TransactionSynchronizationManager.clearSynchronization();
					TransactionSynchronizationManager.initSynchronization();
				}
				getTransactionManager().rollback(
						txInfo.getTransactionStatus());
			}
		} finally {
			transactionInfoHolder.remove(xid);
		}
	}

	/**
	 * Commit counterpart of rollbackTransactionAfterReturning, with the same null handling and the
	 * same removal in finally.
	 */
	protected void commitTransactionAfterReturning(String xid) {
		TransactionInfo txInfo = transactionInfoHolder.get(xid);
		try {
			if (txInfo != null && txInfo.hasTransaction()) {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Completing transaction for ["
							+ txInfo.getJoinpointIdentification() + "]");
				}
				if (!TransactionSynchronizationManager
						.isSynchronizationActive()) {
					TransactionSynchronizationManager.initSynchronization();
				} else {
					TransactionSynchronizationManager.clearSynchronization();
					TransactionSynchronizationManager.initSynchronization();
				}
				getTransactionManager().commit(txInfo.getTransactionStatus());
			}
		} finally {
			transactionInfoHolder.remove(xid);
		}
	}

	/**
	 * This only sets the cleaner's close flag, and shutdown does not interrupt the running task.
	 * The cleaner thread therefore ends at its next check of the flag, after at most one more scan
	 * and sleep.
	 */
	@Override
	public void destroy() throws Exception {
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
		// Creates the pool when none exists or the existing one has been shut down.
		if (cleaner == null) {
			cleaner = new ExpirationTransactionCleaner(this);
		}
		// runing becomes true only once run begins on the pool thread.
		if (!cleaner.isRuning()) {
			if (exe == null || exe.isShutdown()) {
				exe = Executors.newFixedThreadPool(1);
			}
			exe.execute(cleaner);
		}
	}

	/**
	 * Rebinds the xid's saved resources and flags onto the calling thread. If the saved map holds
	 * no usable connection holder, the thread is instead stripped of all bindings. An unknown xid
	 * throws InvalidTransactionException from checkResourceValid.
	 */
	@Override
	public void resumeTx(String xid) {
		if (checkResourceValid(xid)) {
			resetResource(xid);
		} else {
			unbindResource();
		}
	}

	/**
	 * Keeps the value of the last DataSource key visited, cast to ConnectionHolder. The result is
	 * true only when that value is non-null, so a map with no DataSource key returns false.
	 */
	private boolean checkResourceValid(String xid) {
		Map map = transactionResources.get(xid);
		if (map == null) {
			throw new InvalidTransactionException(
					"transaction id is invalid maybe xid is already time out.");
		}
		ConnectionHolder ch = null;
		for (Object key : map.keySet()) {
			if (key instanceof DataSource) {
				ch = (ConnectionHolder) map.get(key);
			}
		}
		if (ch == null) {
			return false;
		}
		return true;
	}

	/**
	 * Throws for an unknown xid. Otherwise it binds every non-null saved resource to the current
	 * thread and restores the saved flags.
	 */
	private void resetResource(String xid) {
		Map map = transactionResources.get(xid);
		if (map == null) {
			throw new InvalidTransactionException(
					"transaction id is invalid maybe xid is already time out.");
		}
		for (Object key : map.keySet()) {
			bindResourceIfNecessary(key, map.get(key));
		}
		recoverTransctionHolder(xid);
	}

	/**
	 * Any existing binding for the key is removed first, because
	 * TransactionSynchronizationManager.bindResource rejects a key that is already bound.
	 */
	private void bindResourceIfNecessary(Object key, Object txResource) {

		if (txResource != null) {
			if (TransactionSynchronizationManager.hasResource(key)) {
				TransactionSynchronizationManager.unbindResource(key);
			}
			TransactionSynchronizationManager.bindResource(key, txResource);
		}
	}

	/**
	 * Writes back the flags that snapShotTransactionHolder captured. An xid without a snapshot
	 * leaves the thread's flags as they are.
	 */
	private void recoverTransctionHolder(String xid) {
		TransactionHolderInfo holder = transactionHolders.get(xid);
		if (holder == null) {
			return;
		}
		TransactionSynchronizationManager
				.setActualTransactionActive(holder.active);
		TransactionSynchronizationManager
				.setCurrentTransactionIsolationLevel(holder.isolationLevel);
		TransactionSynchronizationManager
				.setCurrentTransactionReadOnly(holder.readOnly);
		TransactionSynchronizationManager
				.setCurrentTransactionName(holder.name);
	}

	/**
	 * Runs before each begin, commit and rollback. It logs the thread's bindings, removes them,
	 * logs again, then forces the write data-source key. A failure while unbinding is ignored so
	 * the operation still proceeds.
	 */
	private void prepareExecute(String xid) {
		LOGGER.warn("Rmi-Invoke(before invoke):(xid=" + xid + ","
				+ TransactionHolder.getResourceDecription() + ")");
		try {
			unbindResource();
		} catch (Exception e) {
		}
		LOGGER.warn("Rmi-Invoke(after pre-clean):(xid=" + xid + ","
				+ TransactionHolder.getResourceDecription() + ")");
		DynamicDataSourceKeyImpl.setWriteKeyForce();
		LOGGER.info("set to database by write key in distribute transaction(XA)");
	}

	/**
	 * Iterates over a copy because each unbindResource call changes the map being walked.
	 * Afterwards the thread holds no bound resources and no active synchronization.
	 */
	private void unbindResource() {
		Map map = TransactionSynchronizationManager.getResourceMap();
		if (map == null) {
			return;
		}
		Map mapCopy = new HashMap(map);
		for (Object k : mapCopy.keySet()) {
			TransactionSynchronizationManager.unbindResource(k);
		}
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.clearSynchronization();
		}
	}

	private boolean isTransactionSupport() {
		boolean bRet = transactionManager != null;
		if (!bRet) {
			LOGGER.warn("rmi service not support transaction now. "
					+ "if need transaction please set 'transactionManager' property to support it");
		}
		return bRet;
	}

	protected PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	private static final String TRANSACTON_PROPAGATION_REQUIRED = "PROPAGATION_REQUIRED";

	/**
	 * Per-xid record of the attribute, the Spring status and the creation time; the cleaner
	 * measures the timeout against that creation time.
	 */
	protected class TransactionInfo {

		private final TransactionAttribute transactionAttribute;
		private final String joinpointIdentification;
		private TransactionStatus transactionStatus;
		private Date createDate;
		/**
		 * Timeout in milliseconds for this xid, fixed at begin.
		 */
		private long timeOut;

		public TransactionInfo(
				TransactionAttribute transactionAttribute,
				String joinpointIdentification, long timeOut) {
			super();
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
			transactionInfoHolder.put(this.joinpointIdentification, this);
		}

		@Override
		public String toString() {
			return this.transactionAttribute.toString();
		}

		// expired once the elapsed time (ms) since creation reaches the given timeout
		public boolean isExpired(long timeout) {
			return timeout <= getExpirationTime();
		}

		public boolean isExpired() {
			return isExpired(this.timeOut);
		}

		/**
		 * Returns the milliseconds elapsed since creation, not a deadline. For example, created at
		 * 10000 ms and checked at 310000 ms gives 300000, so isExpired is true with the default
		 * 300000 ms timeout; one millisecond earlier it is false.
		 */
		public long getExpirationTime() {
			if (this.createDate == null) {
				return -1;
			}
			long passed = System.currentTimeMillis() - this.createDate.getTime();
			return passed;
		}
	}

	/**
	 * Snapshot of the thread's actual-transaction flag, isolation level, read-only flag and
	 * transaction name. isolationLevel is boxed so an unset level can be kept as null.
	 */
	private class TransactionHolderInfo {
		boolean active;
		Integer isolationLevel;
		boolean readOnly;
		String name;
	}

	/**
	 * Loop run on the pool thread. Each pass copies transactionInfoHolder, rolls back every
	 * expired xid, then sleeps for the check interval, until close is set.
	 */
	private class ExpirationTransactionCleaner implements Runnable {
		private final Logger LOGGER = Logger.getLogger(ExpirationTransactionCleaner.class);

		/**
		 * Both flags are volatile because different threads write and read them: the pool thread
		 * writes runing, and destroy writes close.
		 */
		private volatile boolean runing;
		private volatile boolean close = false;
		/**
		 * The outer server instance handed over in afterPropertiesSet; the loop uses its map and
		 * its rollback.
		 */
		private DTCTransactionServer executer;

		public boolean isRuning() {
			return runing;
		}

		public ExpirationTransactionCleaner(DTCTransactionServer executer) {
			this.executer = executer;
		}

		public void close() {
			this.close = true;
		}

		@Override
		public void run() {
			this.runing = true;
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("DTC transaction timeout cleaner is started."
						+ " check interval time(ms) is " + transactionTimeoutCheckInterval);
			}
			while (!this.close) {
				// Scanning a copy keeps entries that rollback removes during this pass from
				// disturbing the iteration.
				Map<String, TransactionInfo> ts = new HashMap<String, TransactionInfo>(
						executer.transactionInfoHolder);
				Set<String> xids = ts.keySet();
				for (String xid : xids) {
					TransactionInfo info = ts.get(xid);
					if (info.isExpired()) {
						try {
							LOGGER.info("begin to clean expiration xid=" + xid
									+ " expired time=" + info.getExpirationTime());
							// Errors here are only logged. For example, if a concurrent commit
							// removed the xid's resources first, rollback throws
							// InvalidTransactionException and the loop moves on.
							executer.rollback(xid);
							LOGGER.info("clean xid=" + xid + " success");
						} catch (Exception e) {
							if (LOGGER.isInfoEnabled()) {
								LOGGER.info(e.getMessage(), e);
							}
						}
					}
				}
				try {
					Thread.sleep(transactionTimeoutCheckInterval);
				} catch (Exception e) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(e);
					}
				}
			}
			this.runing = false;
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("DTC transaction timeout cleaner is stopped.");
			}
		}

	}
}
