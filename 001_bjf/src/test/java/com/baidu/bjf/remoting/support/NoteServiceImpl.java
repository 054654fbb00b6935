/*
 * Server-side note service: add inserts the given text as one NOTE row through the injected data
 * source, and whoAmI returns whatever SslRemoteInvocationExecutor reports as the current request's
 * user.
 */
package com.baidu.bjf.remoting.support;

import com.baidu.bjf.remoting.support.ssl.SslRemoteInvocationExecutor;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class NoteServiceImpl implements NoteService {

    /**
     * Must be set before add runs, because each call builds its JdbcTemplate from it.
     */
    private DataSource dataSource;

    public void add(String text) {
        // Null is refused before the database is touched, so no row is written for it.
        if (text == null) {
            throw new IllegalArgumentException("a note needs a text");
        }
        new JdbcTemplate(dataSource).update("INSERT INTO NOTE VALUES (?)", new Object[] {text});
    }

    public String whoAmI() {
        return SslRemoteInvocationExecutor.getCurrentRequestUser();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
