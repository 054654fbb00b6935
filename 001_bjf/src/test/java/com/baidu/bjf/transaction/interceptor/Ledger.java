/*
 * Test bean whose methods insert one LEDGER row and then throw on request, so a test can tell from
 * row counts whether a surrounding transaction committed or rolled back. Every annotated method
 * delegates to record, so only the annotation differs between them. recordNested calls a second
 * wired instance, so that inner call can pass through that instance's proxy.
 */
package com.baidu.bjf.transaction.interceptor;

import com.baidu.bjf.transaction.annotation.XATransactional;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Writes entries; each method fails after its write when asked to.
 */
public class Ledger {

    private DataSource dataSource;

    private Ledger inner;

    public void record(String entry, boolean fail) {
        // The throw comes after the insert, so the row survives only if nothing rolls this write
        // back.
        new JdbcTemplate(dataSource).update("INSERT INTO LEDGER VALUES (?)", new Object[] {entry});
        if (fail) {
            throw new IllegalStateException("failed after writing " + entry);
        }
    }

    @Transactional
    public void recordInTransaction(String entry, boolean fail) {
        record(entry, fail);
    }

    @XATransactional
    public void recordXA(String entry, boolean fail) {
        record(entry, fail);
    }

    /**
     * @return whether the status of this method's transaction is still found after an inner call
     */
    @Transactional
    public boolean recordNested(String entry) {
        inner.recordInTransaction(entry, false);
        return TransactionAspectSupport.currentTransactionStatus().isNewTransaction();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setInner(Ledger inner) {
        this.inner = inner;
    }
}
