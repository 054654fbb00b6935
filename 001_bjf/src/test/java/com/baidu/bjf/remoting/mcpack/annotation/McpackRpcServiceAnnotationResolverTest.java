/*
 * Runs an annotated mcpack server in Jetty and a separate annotated client context against it. The
 * tests check export, authentication, proxy registration, reloading of a client URL and expiry of
 * a remote transaction. setUp sets the password properties before either context starts, because
 * both resolve placeholders from them. RpcHost must start before the client context, since it sets
 * the "mcpack.url" that the client annotations use. All state is static and shared by the three
 * tests.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.remoting.general.GenericProxyRemoteInvocationExecutor;
import com.baidu.bjf.remoting.mcpack.RpcHost;
import com.baidu.bjf.remoting.mcpack.server.RpcExporter;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.cc.interfaces.ChangedConfigItem;
import com.baidu.cc.interfaces.LocalConfigChangeManager;
import com.baidu.rpc.exception.InvalidRequestException;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class McpackRpcServiceAnnotationResolverTest {

    private static RpcHost host;

    private static ClassPathXmlApplicationContext context;

    private static EchoClient client;

    @BeforeClass
    public static void setUp() throws Exception {
        // an '=' in a password and a user with an empty one
        System.setProperty("echo.users", "user=se=cret,guest=");
        // Matches what follows "user=" in echo.users, so authentication succeeds only if parsing
        // of that list keeps the second '=' inside the password.
        System.setProperty("echo.password", "se=cret");
        host = new RpcHost("com/baidu/bjf/remoting/mcpack/annotation/server.xml");
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/mcpack/annotation/client.xml");
        client = (EchoClient) context.getBean("echoClient");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        context.close();
        host.stop();
    }

    @Test
    public void annotatedBeanIsExportedAndClientsAreInjected() {
        // Fetches the exporter the resolver registered in the server context under this bean name.
        RpcExporter exporter = (RpcExporter) host.context.getBean("echoService_RpcBean");
        assertTrue(exporter.getRemoteInvocationExecutor() instanceof GenericProxyRemoteInvocationExecutor);
        assertEquals("echo a", client.echo.echo("a"));
        try {
            // A wrong password must be refused with InvalidRequestException instead of reaching
            // the service.
            client.intruder.echo("a");
            fail();
        } catch (InvalidRequestException expected) {
        }

        // Four annotated members in EchoClient give four proxies. The first one registered is the
        // echo field, identified by the class name, "#" and the member name.
        assertEquals(4, McpackRpcServiceAnnotationResolver.getProxybeans().size());
        assertEquals(EchoClient.class.getName() + "#echo",
                McpackRpcServiceAnnotationResolver.getProxybeans().get(0).getTarget());
        boolean recorded = false;
        for (ConnectionData data : BaseConnectionManagement.getConnectionDataStore().getConnectionDataList()) {
            // This entry comes from ConnectionManaged on setReloadable. The |= keeps the flag true
            // once any entry matches.
            recorded |= "reloadableEcho".equals(data.getServiceName()) && "test".equals(data.getType());
        }
        assertTrue(recorded);
    }

    @Test
    public void reloadedServiceUrlIsUsedByTheNextCall() {
        // Before any reload, the proxy targets the "Nothing" URL. The failure arrives as an
        // UndeclaredThrowableException wrapping an IOException.
        try {
            client.reloadable.echo("b");
            fail();
        } catch (UndeclaredThrowableException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        ((LocalConfigChangeManager) context.getBean("configChangeManager")).fireConfigItemsChanged(
                Collections.singletonList(new ChangedConfigItem("echo.url", host.url + "GENERIC_MCPACK_REQUEST_URL")));
        // After echo.url is fired with the generic request path, the next call through the same
        // injected proxy goes to the new URL and succeeds.
        assertEquals("echo b", client.reloadable.echo("b"));
    }

    @Test
    public void expiredRemoteTransactionIsRolledBackByTheExportersCleaner() throws Exception {
        ((TransactionManager) client.transactional).beginTransaction("Echo");
        // The first call inside the fresh transaction succeeds.
        assertEquals("echo c", client.transactional.echo("c"));
        // the client asked for a 200 ms timeout; the cleaner looks every 2 s
        long end = System.currentTimeMillis() + 6000;
        // Polls every 200 ms for up to 6 s, which is about three cleaner passes, until the server
        // rejects the call with a "time out" message. Reaching the deadline fails the test.
        while (System.currentTimeMillis() < end) {
            try {
                client.transactional.echo("c");
                Thread.sleep(200);
            } catch (InvalidRequestException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("time out"));
                return;
            }
        }
        fail("transaction not cleaned");
    }
}
