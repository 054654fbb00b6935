/*
 * Starts an embedded Jetty server on a loopback port and deploys the RPC servlet the way a web
 * application would, with Spring's listener loading the server context. Tests can then reach that
 * context over real HTTP. The constructor returns only once the server is running, and it
 * publishes the base URL both as a field and as the "mcpack.url" system property. stop shuts the
 * server down.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.remoting.mcpack.server.RpcServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A web application in Jetty as a user deploys one: Spring's ContextLoaderListener loads the
 * server context, the RPC servlet serves /rpc/*. The base URL goes to the system property
 * "mcpack.url".
 */
public class RpcHost {

    private final Server server = new Server();

    public final String url;

    public final WebApplicationContext context;

    public RpcHost(String configLocation) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port, so the real port is known only after
        // start, which is why the URL is built afterwards.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.setInitParameter("contextConfigLocation", "classpath:" + configLocation);
        handler.addEventListener(new ContextLoaderListener());
        handler.addServlet(RpcServlet.class, "/rpc/*");
        server.setHandler(handler);
        server.start();
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/rpc/";
        // Read only after start has run the listener, so the fully loaded server context is
        // available to tests.
        context = WebApplicationContextUtils.getWebApplicationContext(handler.getServletContext());
        System.setProperty("mcpack.url", url);
    }

    public void stop() throws Exception {
        server.stop();
    }
}
