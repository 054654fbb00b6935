package com.baidu.bjf.transaction.annotation;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;

/**
 * Mutable copy of the XATransactional members. Its accessors use the annotation's member names, so
 * the parser reads it like the annotation.
 */
public class XATransactionalInfo {
	
	/**
	 * Unset fields keep Java defaults: null enums and arrays, timeout 0, readOnly false. The
	 * parser dereferences propagation, isolation and all four arrays, so these must be set before
	 * parsing.
	 */
	Propagation propagation;
    /**
     * (Optional) The isolation level.
     */
    Isolation isolation;
    /**
     * (Optional) The timeout for this operation (in seconds).
     */
    int timeout;
    /**
     * (Optional) A Boolean flag that can be set to
     * {@code true} if the transaction is effectively read-only.
     */
    boolean readOnly;
    /**
     * (Optional) An array of Class objects, which must be subclasses of
     * <code>Throwable</code>, causing rollback to occur.
     */
    Class<? extends Throwable>[] rollbackFor;
    /**
     * (Optional) An array of class names. Each class must be a subclass of
     * <code>Throwable</code>, causing rollback to occur.
     */
    String[] rollbackForClassName;
    /**
     * (Optional) An array of Class objects, which must be subclasses of
     * <code>Throwable</code>, causing rollback NOT to occur.
     */
    Class<? extends Throwable>[] noRollbackFor;
    /**
     * (Optional) An array of class names. Each class must be a subclass of
     * <code>Throwable</code>, causing rollback NOT to occur.
     */
    String[] noRollbackForClassName;

    /**
     * Passed to the attribute unchanged and may be null.
     */
    String dynamicDataSourceKey;

	public void setPropagation(Propagation propagation) {
		this.propagation = propagation;
	}

	public void setIsolation(Isolation isolation) {
		this.isolation = isolation;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show through.
	 */
	public void setRollbackFor(Class<? extends Throwable>[] rollbackFor) {
		this.rollbackFor = rollbackFor;
	}

	public void setRollbackForClassName(String[] rollbackForClassName) {
		this.rollbackForClassName = rollbackForClassName;
	}

	public void setNoRollbackFor(Class<? extends Throwable>[] noRollbackFor) {
		this.noRollbackFor = noRollbackFor;
	}

	public void setNoRollbackForClassName(String[] noRollbackForClassName) {
		this.noRollbackForClassName = noRollbackForClassName;
	}

	public void setDynamicDataSourceKey(String dynamicDataSourceKey) {
		this.dynamicDataSourceKey = dynamicDataSourceKey;
	}

	public Propagation propagation() {
		return propagation;
	}

	public Isolation isolation() {
		return isolation;
	}

	public int timeout() {
		return timeout;
	}

	public boolean readOnly() {
		return readOnly;
	}

	public Class<? extends Throwable>[] rollbackFor() {
		return rollbackFor;
	}

	public String[] rollbackForClassName() {
		return rollbackForClassName;
	}

	public Class<? extends Throwable>[] noRollbackFor() {
		return noRollbackFor;
	}

	public String[] noRollbackForClassName() {
		return noRollbackForClassName;
	}

	public String dynamicDataSourceKey() {
		return dynamicDataSourceKey;
	}
}
