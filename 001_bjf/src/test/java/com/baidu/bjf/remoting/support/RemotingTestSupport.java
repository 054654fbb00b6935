/*
 * Before the first test of a subclass it picks a free port and publishes it as the system property
 * bjf.test.rmi.port. It then loads the server context and after that the client context. After the
 * last test it closes them in reverse order. The helpers read each side's "dataSource" bean to
 * count NOTE rows with a given text.
 */
package com.baidu.bjf.remoting.support;

import java.io.IOException;
import java.net.ServerSocket;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the server side (own database, RMI registry on a free port) and the client side (own
 * database) for the test class.
 */
public abstract class RemotingTestSupport {

    protected static ClassPathXmlApplicationContext server;

    protected static ClassPathXmlApplicationContext client;

    @BeforeClass
    public static void startSides() throws IOException {
        // Port 0 lets the OS choose a free port. The socket is closed at once so the port is free
        // for the server context to use.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Makes RMI stubs exported in this JVM name the loopback address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        System.setProperty("bjf.test.rmi.port", String.valueOf(port));
        // The server context loads first, since the client context's proxies point at the services
        // it exports.
        server = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/support/server.xml");
        client = new ClassPathXmlApplicationContext("com/baidu/bjf/remoting/support/client.xml");
    }

    @AfterClass
    public static void stopSides() {
        // Closed in reverse order of startup.
        client.close();
        server.close();
    }

    protected static int count(ApplicationContext side, String text) {
        // Counts exact matches, so "x" and "x+" are counted apart.
        return template(side).queryForInt("SELECT COUNT(*) FROM NOTE WHERE TEXT = ?", new Object[] {text});
    }

    protected static JdbcTemplate template(ApplicationContext side) {
        return new JdbcTemplate((DataSource) side.getBean("dataSource"));
    }
}
