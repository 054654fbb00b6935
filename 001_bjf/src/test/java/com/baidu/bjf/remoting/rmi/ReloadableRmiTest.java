/*
 * Checks that configuration changes rebind an exported RMI service under a new name and that a
 * client proxy follows a new URL. It also checks that a value which cannot be applied leaves the
 * service exported. Each test creates and closes its own registry.
 */
package com.baidu.bjf.remoting.rmi;

import static org.junit.Assert.assertEquals;

import com.baidu.cc.interfaces.ChangedConfigItem;
import com.baidu.cc.interfaces.LocalConfigChangeManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ReloadableRmiTest {

    @Test
    public void serviceIsReboundAndClientFollowsTheNewUrl() throws Exception {
        // The registry must exist before the context, because it sets the "rmi.port" property that
        // the placeholders read.
        LoopbackRegistry registry = new LoopbackRegistry();
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/remoting/rmi/reload.xml");
        try {
            ReloadingClient client = (ReloadingClient) context.getBean("reloadingClient");
            assertEquals("echo a", client.echo.echo("a"));

            ((LocalConfigChangeManager) context.getBean("configChangeManager")).fireConfigItemsChanged(Arrays.asList(
                    new ChangedConfigItem("echo.serviceName", "renamedEcho"),
                    new ChangedConfigItem("echo.serviceUrl", registry.url("renamedEcho"))));
            // After the change only the new name is bound, so the old binding was removed rather
            // than kept.
            assertEquals(Arrays.asList("renamedEcho"), Arrays.asList(registry.registry.list()));
            // The same injected proxy now uses the URL from echo.serviceUrl.
            assertEquals("echo b", client.echo.echo("b"));
        } finally {
            context.close();
            registry.close();
        }
    }

    @Test
    public void valueThatCannotBeAppliedLeavesTheServiceExported() throws Exception {
        LoopbackRegistry registry = new LoopbackRegistry();
        // Built by hand so the property mapping can be set directly, without a context.
        ReloadableRmiServiceExporter exporter = new ReloadableRmiServiceExporter();
        exporter.setService(new EchoImpl());
        exporter.setServiceInterface(Echo.class);
        exporter.setServiceName("portEcho");
        exporter.setRegistryPort(registry.port);
        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put("serviceName", "echo.serviceName");
        mapping.put("servicePort", "echo.servicePort");
        exporter.setPropertyMapping(mapping);
        // Exports the service as "portEcho" before any change arrives.
        exporter.afterPropertiesSet();
        try {
            // "none" cannot be used as a port, yet the name change in the same batch still takes
            // effect and the service stays bound.
            exporter.changed(Arrays.asList(new ChangedConfigItem("echo.servicePort", "none"),
                    new ChangedConfigItem("echo.serviceName", "movedEcho")));
            assertEquals(Arrays.asList("movedEcho"), Arrays.asList(registry.registry.list()));
        } finally {
            exporter.destroy();
            registry.close();
        }
    }
}
