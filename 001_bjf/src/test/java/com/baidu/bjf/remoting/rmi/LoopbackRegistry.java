package com.baidu.bjf.remoting.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * An RMI registry in this JVM on a free port, whose number is also the system property
 * "rmi.port" for the placeholders of the test contexts.
 */
public class LoopbackRegistry {

    public final int port;

    public final Registry registry;

    public LoopbackRegistry() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        registry = LocateRegistry.createRegistry(port);
        System.setProperty("rmi.port", String.valueOf(port));
    }

    public String url(String name) {
        return "rmi://127.0.0.1:" + port + "/" + name;
    }

    public void close() throws IOException {
        UnicastRemoteObject.unexportObject(registry, true);
    }
}
