/*
 * Begins, resumes, commits and rolls back server transactions identified by an xid.
 */
package com.baidu.bjf.transaction.dtc.server;

public interface DTCServerTransactionManager {

	void beginTransaction(String xid, long timeout);

	void resumeTx(String xid);

	void commit(String xid);

	void rollback(String xid);
}
