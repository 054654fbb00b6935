/*
 * Tests RPC client proxies from client.xml against a server context from server.xml hosted by
 * RpcHost. The client beans differ only in how they are configured: greeting, intruder with a
 * wrong password, timed and readTimed with time limits, and multi serving two interfaces. The
 * tests check results, server exceptions, refusal of a bad password, the two kinds of timeout, and
 * one proxy that serves an extra interface.
 */
package com.baidu.bjf.remoting.mcpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.rpc.exception.InvalidRequestException;
import com.baidu.rpc.exception.ServerErrorException;

import java.lang.reflect.UndeclaredThrowableException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Client proxies of Spring XML calling the RPC servlet in Jetty.
 */
public class McpackRpcProxyFactoryBeanTest {

    /**
     * The host starts before the client context and stops after it closes.
     */
    private static RpcHost host;

    private static ClassPathXmlApplicationContext client;

    @BeforeClass
    public static void setUp() throws Exception {
        host = new RpcHost("com/baidu/bjf/remoting/mcpack/server.xml");
        client = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/mcpack/client.xml");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        client.close();
        host.stop();
    }

    @Test
    public void resultsAndServerExceptionsComeBack() throws Exception {
        Greeting greeting = (Greeting) client.getBean("greeting");
        // A non-ASCII name checks that text survives the round trip. It is stored on the server
        // and shows up in the next greet.
        greeting.remember("\u738b");
        assertEquals("hello a, I remember \u738b", greeting.greet("a"));
        List<Greeting.Person> people = greeting.people(Arrays.asList("ab", "cde"));
        assertEquals("cde", people.get(1).name);
        assertEquals(3, people.get(1).length);
        try {
            greeting.fail("out of stock");
            fail();
        } catch (ServerErrorException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("out of stock"));
        }
        // the client interceptor's stamp reaches the server
        assertTrue(Recorder.HEARD.toString(), Recorder.HEARD.contains("served trace of greet"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            ((Greeting) client.getBean("intruder")).greet("a");
            fail();
        } catch (InvalidRequestException expected) {
            // The rejection arrives as InvalidRequestException with error code -32600.
            assertEquals(-32600, expected.errorCode());
        }
    }

    @Test
    public void lateCallsTimeOut() throws Exception {
        try {
            ((Greeting) client.getBean("timed")).slow(1500);
            fail();
        } catch (UndeclaredThrowableException expected) {
            assertTrue(expected.getCause() instanceof TimeoutException);
        }
        try {
            ((Greeting) client.getBean("readTimed")).slow(600);
            fail();
        } catch (UndeclaredThrowableException expected) {
            assertTrue(expected.getCause() instanceof SocketTimeoutException);
        }
        assertEquals("slept", ((Greeting) client.getBean("readTimed")).slow(0));
    }

    @Test
    public void timedCallsThrowTheServerExceptionItself() {
        try {
            ((Greeting) client.getBean("timed")).fail("out of stock");
            fail();
        } catch (ServerErrorException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("out of stock"));
        }
    }

    @Test
    public void oneProxyServesTheExtraInterfaceThroughTheGenericUrl() {
        // One proxy object implements both interfaces, so the same bean can be cast to Echo and to
        // Greeting.
        Object multi = client.getBean("multi");
        assertEquals("echo b", ((Echo) multi).echo("b"));
        assertTrue(((Greeting) multi).greet("c").startsWith("hello c"));
    }
}
