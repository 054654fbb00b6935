/*
 * Implements Ledger on a LEDGER table: record inserts the entry, throws after the insert when
 * asked to, and otherwise returns the number of rows holding that entry. Because the throw comes
 * after the insert, a caller can only find the row gone if the surrounding transaction is rolled
 * back.
 */
package com.baidu.bjf.remoting.generic;

import com.baidu.bjf.remoting.rmi.annotation.RmiService;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Served through the gateway, which looks for beans marked {@link RmiService}.
 */
@RmiService(serviceName = "ledger", serviceInterface = Ledger.class)
public class JdbcLedger implements Ledger {

    private JdbcTemplate jdbcTemplate;

    /**
     * setDataSource must run before record, since it creates the template that record uses.
     */
    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public int record(String entry, boolean fail) {
        jdbcTemplate.update("INSERT INTO LEDGER VALUES (?)", new Object[] {entry});
        if (fail) {
            throw new IllegalStateException(entry);
        }
        // The count includes the row just inserted, so the first record of an entry returns 1.
        return jdbcTemplate.queryForInt("SELECT COUNT(*) FROM LEDGER WHERE ENTRY = ?", new Object[] {entry});
    }
}
