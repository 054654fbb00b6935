/*
 * Calls the creator directly with a bare bean factory. It checks that bad annotation values are
 * refused with a specific exception, and that an inline authenticator list with an empty password
 * is accepted and exported.
 */
package com.baidu.bjf.remoting.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.bjf.remoting.rmi.annotation.RemoteServiceAnnotationResolver;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxyInfo;
import com.baidu.bjf.remoting.rmi.annotation.RmiServiceInfo;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class RmiServiceCreatorTest {

    private final RemoteServiceAnnotationResolver callback = new RemoteServiceAnnotationResolver();

    private final DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();

    @Test
    public void invalidAnnotationValuesAreRefused() throws Exception {
        // A blank URL is refused with exactly RuntimeException. Zero timeout threads and a
        // negative socket timeout are refused with IllegalArgumentException. Unparseable reload
        // JSON is refused with Gson's JsonSyntaxException.
        assertProxyRefused(proxy(" ", 12, 0, ""), RuntimeException.class);
        assertProxyRefused(proxy("rmi://127.0.0.1:1/echo", 0, 0, ""), IllegalArgumentException.class);
        assertProxyRefused(proxy("rmi://127.0.0.1:1/echo", 12, -1, ""), IllegalArgumentException.class);
        assertProxyRefused(proxy("rmi://127.0.0.1:1/echo", 12, 0, "{serviceUrl"), JsonSyntaxException.class);

        RmiServiceInfo service = new RmiServiceInfo();
        service.setServiceName("echo");
        service.setServiceInterface(Echo.class);
        // A placeholder with no matching property cannot become a port number.
        service.setPort("${unknown.port}");
        try {
            RmiServiceCreator.createRmiServiceExporter(service, new EchoImpl(), "echo", beanFactory, callback, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void inlineAuthenticatorMayHoldAnEmptyPassword() throws Exception {
        LoopbackRegistry registry = new LoopbackRegistry();
        RmiServiceInfo service = new RmiServiceInfo();
        service.setServiceName("guardedEcho");
        service.setServiceInterface(Echo.class);
        service.setPort(String.valueOf(registry.port));
        // "guest=" gives guest an empty password, and the export must still succeed.
        service.setAuthenticator("guest=,admin=secret");
        try {
            RmiServiceExporter exporter = RmiServiceCreator.createRmiServiceExporter(service, new EchoImpl(),
                    "guardedEcho", beanFactory, callback, null);
            // The service must be bound under its name in this test's own registry.
            assertEquals(Arrays.asList("guardedEcho"), Arrays.asList(registry.registry.list()));
            exporter.destroy();
            ((DisposableBean) exporter.getRemoteInvocationExecutor()).destroy();
        } finally {
            registry.close();
        }
    }

    /**
     * Sets only the fields that the refusal cases vary, plus Echo as the interface.
     */
    private RmiProxyInfo proxy(String serviceUrl, int maxOpTimeOutThreads, int soTimeout, String reloadMapping) {
        RmiProxyInfo info = new RmiProxyInfo();
        info.setServiceUrl(serviceUrl);
        info.setServiceInterface(Echo.class);
        info.setMaxOpTimeOutThreads(maxOpTimeOutThreads);
        info.setSoTimeout(soTimeout);
        info.setReloadPropertyMapping(reloadMapping);
        return info;
    }

    private void assertProxyRefused(RmiProxyInfo info, Class<? extends Exception> refusal) {
        try {
            // A plain Object serves as the target, because every case here is expected to fail
            // during creation.
            RmiServiceCreator.createRmiProxy(info, new Object(), "client", beanFactory, callback, null);
            fail();
        } catch (Exception e) {
            // Requires the exact class, so a subclass such as NumberFormatException fails the test
            // rather than passing as IllegalArgumentException.
            if (!refusal.equals(e.getClass())) {
                throw new AssertionError(e);
            }
        }
    }
}
