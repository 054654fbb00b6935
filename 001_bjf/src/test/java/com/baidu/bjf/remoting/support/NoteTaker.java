/*
 * take writes the text to its own NOTE table, then calls the remote service twice, once with the
 * text and once with the text plus "+". When fail is true it throws only after all three writes.
 * Tests use it to check that the @XATransactional boundary keeps or undoes local and remote work
 * together.
 */
package com.baidu.bjf.remoting.support;

import com.baidu.bjf.transaction.annotation.XATransactional;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Writes a note locally and twice remotely in one distributed transaction.
 */
public class NoteTaker {

    private DataSource dataSource;

    private NoteService remote;

    @XATransactional
    public void take(String text, boolean fail) {
        new JdbcTemplate(dataSource).update("INSERT INTO NOTE VALUES (?)", new Object[] {text});
        remote.add(text);
        remote.add(text + "+");
        // The throw comes last, so a rollback has to undo rows already written on both sides.
        if (fail) {
            throw new IllegalStateException("failed after writing " + text);
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setRemote(NoteService remote) {
        this.remote = remote;
    }
}
