/*
 * Exercises RMI proxy beans from one shared context. The beans are a proxy with an interceptor and
 * a connection record, a timed proxy, and a proxy exposing extra interfaces. The registry is
 * created before the context so that "rmi.port" resolves. tearDown releases the slow latch before
 * closing, so a waiting service thread does not hold up shutdown for up to 5 s.
 */
package com.baidu.bjf.remoting.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.transaction.TransactionManager;

import java.io.Closeable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RmiProxyFactoryBeansTest {

    private static LoopbackRegistry registry;

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void setUp() throws Exception {
        registry = new LoopbackRegistry();
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/rmi/proxies.xml");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        EchoImpl.RELEASE_SLOW.countDown();
        context.close();
        registry.close();
    }

    @Test
    public void smartProxyTellsItsInterceptorAndRecordsTheConnection() {
        Echo echo = (Echo) context.getBean("smart");
        // RecordingInterceptor appended the "!".
        assertEquals("echo a!", echo.echo("a"));
        try {
            // The service's IllegalArgumentException reaches the caller unwrapped.
            echo.echo("fail");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Holds the callbacks of both calls in order: one begin and one outcome per call.
        assertEquals(Arrays.asList("begin echo", "return true", "begin echo", "throw IllegalArgumentException"),
                ((RecordingInterceptor) context.getBean("recorder")).heard);

        boolean recorded = false;
        for (ConnectionData data : BaseConnectionManagement.getConnectionDataStore().getConnectionDataList()) {
            // The connection record for smartEcho must carry the registry's port.
            recorded |= "smartEcho".equals(data.getServiceName()) && data.getRemotePort() == registry.port;
        }
        assertTrue(recorded);
    }

    @Test
    public void lateCallEndsInTimeoutException() {
        Echo echo = (Echo) context.getBean("timed");
        try {
            // The call waits on the latch longer than the timed proxy allows. Echo does not
            // declare TimeoutException, so it arrives wrapped.
            echo.echo("slow");
            fail();
        } catch (UndeclaredThrowableException expected) {
            assertTrue(expected.getCause() instanceof TimeoutException);
        } finally {
            // Released in finally, so the blocked server thread returns even if an assertion
            // fails.
            EchoImpl.RELEASE_SLOW.countDown();
        }
        // The proxy stays usable after a timeout.
        assertEquals("echo b", echo.echo("b"));
    }

    @Test
    public void timedCallThrowsTheRemoteException() {
        try {
            ((Echo) context.getBean("timed")).echo("fail");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("fail", expected.getMessage());
        }
    }

    @Test
    public void proxyCanBeCastToEachExtraInterface() {
        Object proxy = context.getBean("multi");
        // One proxy object implements Echo and each of the extra interfaces.
        assertTrue(proxy instanceof TransactionManager);
        assertTrue(proxy instanceof Closeable);
        assertEquals("echo c", ((Echo) proxy).echo("c"));
    }
}
