/*
 * Starts a loopback registry and a single context that holds both the annotated server and the
 * client. The tests check interceptors, authentication, registration of services and proxies,
 * management data, and expiry of a remote transaction. The properties are set before the context
 * loads, because the annotation placeholders read them. All state is static and shared by both
 * tests.
 */
package com.baidu.bjf.remoting.rmi.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.management.ServerServiceData;
import com.baidu.bjf.remoting.RemoteClientInfo;
import com.baidu.bjf.remoting.rmi.LoopbackRegistry;
import com.baidu.bjf.remoting.rmi.RecordingInterceptor;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.bjf.transaction.exception.InvalidTransactionException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.remoting.RemoteInvocationFailureException;

public class RemoteServiceAnnotationResolverTest {

    private static LoopbackRegistry registry;

    private static ClassPathXmlApplicationContext context;

    private static EchoClient client;

    @BeforeClass
    public static void setUp() throws Exception {
        registry = new LoopbackRegistry();
        System.setProperty("echo.name", "annotatedEcho");
        // reader's password matches echo.password. The client never uses writer.
        System.setProperty("echo.users", "reader=secret,writer=other");
        System.setProperty("echo.password", "secret");
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/rmi/annotation/annotation.xml");
        client = (EchoClient) context.getBean("echoClient");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        context.close();
        registry.close();
    }

    @Test
    public void annotatedBeanIsExportedAndClientsAreInjected() {
        // the exporter's interceptor upper-cases the answer, the resolver's client interceptor adds "!"
        assertEquals("ECHO A!", client.echo.echo("a"));
        // The first callback recorded is the begin of this call.
        assertEquals("begin echo", ((RecordingInterceptor) context.getBean("recorder")).heard.get(0));
        try {
            // A wrong password surfaces as a RemoteInvocationFailureException wrapping an
            // IllegalAccessException.
            client.intruder.echo("a");
            fail();
        } catch (RemoteInvocationFailureException expected) {
            assertTrue(expected.getCause() instanceof IllegalAccessException);
        }
        // transactionSupport makes the proxy implement TransactionManager as well as Echo.
        assertTrue(client.transactional instanceof TransactionManager);

        // Server entries hold "localhost", the port and the service name, with no scheme.
        assertEquals("localhost:" + registry.port + "/annotatedEcho",
                RemoteServiceAnnotationResolver.getProxyserverbeans().get(0).getServiceUrl());
        ServerServiceData service = new ServerServiceData();
        service.setProtocal("RMI");
        service.setPort(registry.port);
        service.setName("echoService");
        // Relies on ServerServiceData equality over protocol "RMI", the port and the managed name
        // "echoService".
        assertTrue(BaseConnectionManagement.getConnectionDataStore().getServerServiceDatas().contains(service));

        RemoteClientInfo info = RemoteServiceAnnotationResolver.getProxybeans().get(0);
        assertEquals(EchoClient.class.getName() + "#echo", info.getTarget());
        assertEquals(registry.url("annotatedEcho"), info.getServiceUrl());
        // Three annotated members in EchoClient give three proxies.
        assertEquals(3, RemoteServiceAnnotationResolver.getProxybeans().size());
        boolean recorded = false;
        for (ConnectionData data : BaseConnectionManagement.getConnectionDataStore().getConnectionDataList()) {
            // This entry comes from ConnectionManaged on the echo field.
            recorded |= "echoClient".equals(data.getServiceName()) && "test".equals(data.getType());
        }
        assertTrue(recorded);
    }

    @Test
    public void expiredRemoteTransactionIsRolledBackByTheCleaner() throws Exception {
        ((TransactionManager) client.transactional).beginTransaction("Echo");
        // Transactional calls also pass through both interceptors.
        assertEquals("ECHO B!", client.transactional.echo("b"));
        // the client asked for a 200 ms timeout; the cleaner looks every 2 s
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            try {
                client.transactional.echo("b");
                Thread.sleep(200);
            } catch (RemoteInvocationFailureException expected) {
                // Once the transaction is cleaned, the server rejects the call with an
                // InvalidTransactionException as the cause.
                assertTrue(expected.getCause() instanceof InvalidTransactionException);
                return;
            }
        }
        fail("transaction not cleaned");
    }
}
