/*
 * Starts an embedded Jetty server with WebManagerFilter mapped under a context path and checks the
 * pages it serves over HTTP. Init parameters give the filter two modules: one names a real class
 * and one names no class, and only the loadable one may appear. Each request goes through get,
 * which requires status 200 and an HTML content type before reading the body.
 */
package com.baidu.bjf.management.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The management page hosted by the filter in a servlet container.
 */
public class WebManagerFilterTest {

    /**
     * A module as a library user supplies it.
     */
    public static class DemoModule implements WebManagerModule {
        /**
         * Echoes the request URL it is given, so the assertions can see which URL the filter hands
         * to a module.
         */
        public String doAction(String reqUrl, HttpServletRequest request,
                HttpServletResponse response) {
            return "<p>demo output for " + reqUrl + "</p>";
        }
        public String getName() {
            return "Demo Module";
        }
        public void init() {
        }
        public void destroy() {
        }
    }

    private Server server;

    private String base;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/ctx");
        FilterHolder filter = new FilterHolder(WebManagerFilter.class);
        // Each init parameter maps a URL segment to a module class name; the key demo becomes the
        // path /ctx/manage/demo in the links.
        filter.setInitParameter("demo", DemoModule.class.getName());
        filter.setInitParameter("missing", "com.example.NoSuchModule");
        context.addFilter(filter, "/manage/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void servesIndexModulePageAndUnknownModule() throws Exception {
        String index = get("/ctx/manage");
        // The index at the mapping root lists each loaded module as a link titled by getName and
        // runs no module.
        assertTrue(index, index.contains("<a href='/ctx/manage/demo'>Demo Module</a>"));
        assertFalse(index, index.contains("missing"));
        assertFalse(index, index.contains("demo output"));

        // The trailing slash is gone from the URL the module receives, as the expected output
        // shows.
        String page = get("/ctx/manage/demo/");
        assertTrue(page, page.contains("<p>demo output for /ctx/manage/demo</p>"));
        assertTrue(page, page.contains("<TH>Demo Module</TH>"));
        assertTrue(page, page.contains("<a href='/ctx/manage/demo'>"));

        String unknown = get("/ctx/manage/nothing");
        assertTrue(unknown, unknown.contains("<a href='/ctx/manage/demo'>"));
        assertFalse(unknown, unknown.contains("demo output"));
    }

    private String get(String path) throws Exception {
        HttpURLConnection connection =
            (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            assertEquals(200, connection.getResponseCode());
            assertTrue(connection.getContentType().startsWith("text/html"));
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until end of stream in 4096-byte chunks, then decodes the whole body as UTF-8.
            for (int read; (read = in.read(buffer)) != -1;) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
