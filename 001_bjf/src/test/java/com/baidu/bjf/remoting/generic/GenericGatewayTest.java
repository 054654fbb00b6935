/*
 * Tests the generic remoting gateway using a loopback registry and the beans from gateway.xml. A
 * typed proxy calls the served JdbcLedger. GenericInvoker calls the same method by name through
 * the gateway client interceptor with transaction support on, and row counts in the database show
 * whether each call was committed or rolled back. A GenericProxyFactoryBean with a stub
 * interceptor that returns marshalled bytes checks how each result is converted to its method's
 * declared return type.
 */
package com.baidu.bjf.remoting.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.remoting.rmi.LoopbackRegistry;
import com.baidu.bjf.remoting.utils.WireFormatUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class GenericGatewayTest {

    private static LoopbackRegistry registry;

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void setUp() throws Exception {
        // The registry is built before the context so it already exists when the context's beans
        // start, and it is closed after them in tearDown.
        registry = new LoopbackRegistry();
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/generic/gateway.xml");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        context.close();
        registry.close();
    }

    @Test
    public void typedProxyReachesTheServedBean() {
        Ledger ledger = (Ledger) context.getBean("ledgerProxy");
        // Each call inserts a row and returns the row count for "typed", so the results are 1 and
        // then 2.
        assertEquals(1, ledger.record("typed", false));
        assertEquals(2, ledger.record("typed", false));
    }

    @Test
    public void invokerCommitsOrRollsBackTheRemoteTransaction() throws Exception {
        GenericInvoker invoker = new GenericInvoker();
        invoker.setTargetProxyBean((MethodInterceptor) context.getBean("gatewayClient"));
        invoker.setMethodDefination(definition("committed", false));
        // The first call commits one row. The second inserts and then throws, and the server's
        // IllegalStateException arrives as the cause of InvocationTargetException.
        assertEquals(1, invoker.invoke());

        invoker.setMethodDefination(definition("rolledBack", true));
        try {
            invoker.invoke();
            fail();
        } catch (InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
        // A count of zero for "rolledBack", even though its insert ran before the throw, shows
        // that the remote transaction was rolled back.
        assertEquals(1, count("committed"));
        assertEquals(0, count("rolledBack"));
    }

    public interface Shelf {
        List<Book> books(Object content);

        Serializable keep(Object content);
    }

    /**
     * The nested sequel lets the test check that an object graph survives decoding, not just a
     * flat value.
     */
    public static class Book implements Serializable {
        private static final long serialVersionUID = 1L;
        final String title;
        final Book sequel;

        Book(String title, Book sequel) {
            this.title = title;
            this.sequel = sequel;
        }
    }

    @Test
    public void resultIsReadAsTheDeclaredTypesOnly() {
        GenericProxyFactoryBean factory = new GenericProxyFactoryBean();
        factory.setServiceInterface(Shelf.class);
        factory.setBeanClassLoader(getClass().getClassLoader());
        // The stub returns the wire bytes of the first argument, so the proxy has to turn those
        // bytes into the declared return type.
        factory.setTargetProxyBean(new MethodInterceptor() {
            public Object invoke(MethodInvocation invocation) throws Throwable {
                return WireFormatUtils.marshal(invocation.getArguments()[0]);
            }
        });
        factory.afterPropertiesSet();
        Shelf shelf = (Shelf) factory.getObject();

        List<Book> books = new ArrayList<Book>();
        books.add(new Book("first", new Book("second", null)));
        // List<Book> is decoded deeply enough to reach the nested sequel's title, while the
        // Serializable result comes back as byte[] rather than a Book.
        assertEquals("second", shelf.books(books).get(0).sequel.title);
        assertTrue(shelf.keep(new Book("other", null)) instanceof byte[]);
    }

    private static GenericMethodDefination definition(String entry, boolean fail) {
        GenericMethodDefination definition = new GenericMethodDefination();
        definition.setServiceInterface(Ledger.class);
        definition.setTargetMethod("record");
        // The arguments follow record(String, boolean), and the fail flag picks between the commit
        // and rollback paths.
        definition.setArguments(new Object[] {entry, fail});
        definition.setTransactionSupport(true);
        return definition;
    }

    private static int count(String entry) {
        // Reads the table straight from the dataSource bean, outside any remote call.
        return new JdbcTemplate((DataSource) context.getBean("dataSource")).queryForInt(
                "SELECT COUNT(*) FROM LEDGER WHERE ENTRY = ?", new Object[] {entry});
    }
}
