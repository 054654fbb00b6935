/*
 * Derives a RemoteServerInfo for a Spring RmiServiceExporter. It reads the exporter's serviceName,
 * registryHost and registryPort fields through reflection and joins them into a host:port/name
 * URL. The target is set to the runtime class name of the exported service object.
 */
package com.baidu.bjf.remoting.utils;

import com.baidu.bjf.remoting.support.RemoteServerInfo;

import java.lang.reflect.Field;

import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.util.ReflectionUtils;

/**
 * 远程服务端信息类.
 * 
 */
public final class RemoteServerInfoUtils {

    private RemoteServerInfoUtils() {
    }

    private static final String LOCAL_HOST = "localhost";

    public static RemoteServerInfo createRemoteServerInfo(final RmiServiceExporter exporter) {
        String name = (String) getFieldValue(exporter, "serviceName");
        String host = (String) getFieldValue(exporter, "registryHost");
        // When no registry host is set, the URL uses "localhost"; with port 1099 and the name
        // orderService, the result is localhost:1099/orderService.
        if (host == null) {
            host = LOCAL_HOST;
        }
        // The port is read as a boxed Integer and unboxed into an int.
        int port = (Integer) getFieldValue(exporter, "registryPort");

        String url = host + ":" + port + "/" + name;
        RemoteServerInfo serverInfo =
                new RemoteServerInfo(url, exporter.getServiceInterface());

        // The target is the class of the service instance, not the exported interface, so it names
        // the implementation.
        String target = exporter.getService().getClass().getName();

        serverInfo.setTarget(target);
        return serverInfo;
    }

    // reads a private field of the exporter via reflection
    private static Object getFieldValue(final RmiServiceExporter target, final String name) {

        Class<RmiServiceExporter> c = RmiServiceExporter.class;
        Field field = ReflectionUtils.findField(c, name);
        // Access must be forced before the read, because reflection cannot read these fields
        // otherwise.
        field.setAccessible(true);
        Object value = ReflectionUtils.getField(field, target);

        return value;
    }

}
