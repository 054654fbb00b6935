/*
 * Checks, against the Spring context built from local.xml, how the interceptor around Ledger picks
 * transaction attributes and reports transactions. Each test gets a fresh context from setUp, and
 * tearDown closes it. Outcomes are read back by counting LEDGER rows through the context's
 * dataSource. A committed or non-transactional write leaves one row, and a rolled-back write
 * leaves none.
 */
package com.baidu.bjf.transaction.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class SmartTransactionInterceptorTest {

    private ClassPathXmlApplicationContext context;

    private Ledger ledger;

    @Before
    public void setUp() {
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/transaction/local.xml");
        ledger = (Ledger) context.getBean("ledger");
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void annotationsWinOverConfiguredAttributesAndListenersHearTheId() {
        ledger.recordXA("xa-returns", false);
        try {
            ledger.recordInTransaction("tx-throws", true);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // configured PROPAGATION_NOT_SUPPORTED: no transaction, the write stays
            ledger.record("plain-throws", true);
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, count("xa-returns"));
        assertEquals(0, count("tx-throws"));
        assertEquals(1, count("plain-throws"));

        List<String> heard = ((RecordingTransactionEvent) context.getBean("events")).heard;
        // There are four entries: begin and commit for recordXA, and begin and rollback for
        // recordInTransaction. The plain record call adds none, because it starts no new
        // transaction.
        assertEquals(4, heard.size());
        String xaId = heard.get(0).substring("begin ".length());
        String txId = heard.get(2).substring("begin ".length());
        // The id is whatever follows the six-character "begin " prefix, and it must be 32
        // characters long.
        assertEquals(32, xaId.length());
        assertNotSame(xaId, txId);
        assertEquals(Arrays.asList("begin " + xaId, "commit " + xaId, "begin " + txId, "rollback " + txId), heard);
    }

    @Test
    public void outerTransactionStatusSurvivesANestedTransactionalCall() {
        // True means the status read after the inner call still belongs to the outer, new
        // transaction. The row count then shows that the outer commit kept the write.
        assertTrue(ledger.recordNested("nested"));
        assertEquals(1, count("nested"));
    }

    private int count(String entry) {
        return new JdbcTemplate((DataSource) context.getBean("dataSource")).queryForInt(
                "SELECT COUNT(*) FROM LEDGER WHERE ENTRY = ?", new Object[] {entry});
    }
}
