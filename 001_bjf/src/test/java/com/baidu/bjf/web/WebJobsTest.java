package com.baidu.bjf.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.bjf.beans.ServiceLocator;
import com.baidu.bjf.cache.memory.MemoryCacheManager;
import com.baidu.bjf.util.ThreadLocalInfo;
import com.baidu.bjf.web.session.ExtMapSession;
import com.baidu.bjf.web.session.ExtMapSessionFactory;
import com.baidu.bjf.web.session.Session;
import com.baidu.bjf.web.session.SessionDelegator;
import com.baidu.bjf.web.struts2.dispatcher.SessionMap;
import com.baidu.bjf.web.struts2.dispatcher.SmartFilterDispatcher;
import com.baidu.bjf.web.token.TokenService;
import com.baidu.bjf.web.token.filter.TokenCheckFilter;
import com.baidu.rigel.service.usercenter.tool.ThreadLocalInfoFilter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.ContextLoaderListener;

/**
 * The web jobs hosted as a user hosts them: Jetty with the uuid filter, TokenCheckFilter and
 * SmartFilterDispatcher (struts.xml of this package), a Spring context over memcached.
 */
public class WebJobsTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port. base is built from the port actually bound,
        // which is only known after start().
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setResourceBase(WebJobsTest.class.getResource("/").toString());
        // ContextLoaderListener reads this init parameter to build the root Spring context from
        // web-context.xml when the handler starts.
        context.setInitParameter("contextConfigLocation", "classpath:com/baidu/bjf/web/web-context.xml");
        context.addEventListener(new ContextLoaderListener());
        // Only REQUEST dispatches are filtered, so forwards and includes inside the server skip
        // all three filters.
        EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
        // Jetty runs filters in the order they are added. This one therefore sees each request
        // before the token check and the dispatcher.
        context.addFilter(ThreadLocalInfoFilter.class, "/*", request);
        FilterHolder token = context.addFilter(TokenCheckFilter.class, "/form/*", request);
        token.setInitParameter("tokenServiceName", "tokenService");
        token.setInitParameter("errorPagePath", "/error.html");
        FilterHolder struts = context.addFilter(SmartFilterDispatcher.class, "/*", request);
        // With this setting, actions see their session as a SessionMap.
        // actionSessionIsTheSharedSession expects it to hold the same data JobServlet reaches.
        struts.setInitParameter("sessionClassName", SessionMap.class.getName());
        // struts-default.xml is listed explicitly because setting config replaces Struts' default
        // list of files.
        struts.setInitParameter("config", "struts-default.xml,com/baidu/bjf/web/struts.xml");
        context.addServlet(JobServlet.class, "/s/*");
        context.addServlet(JobServlet.class, "/form/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void sessionIsSharedThroughTheCachePerCaller() throws Exception {
        // Each caller() call returns a new id, so the second get runs as a stranger and must not
        // see color.
        String a = caller();
        call("/s/x?op=put&name=color&value=red", a);
        assertEquals("red", call("/s/x?op=get&name=color", a));
        assertEquals("null", call("/s/x?op=get&name=color", caller()));
        // remove drops caller a's whole session, so a's next get finds nothing.
        call("/s/x?op=remove", a);
        assertEquals("null", call("/s/x?op=get&name=color", a));
    }

    @Test
    public void sessionDelegatorsKeepEachCallersAttributes() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/web/session-delegators.xml");
        try {
            // Both delegator beans must behave alike: attributes are kept per id passed to
            // getSession, and removeAll empties the session for that id.
            for (String name : new String[] {"simpleDelegator", "extMapDelegator"}) {
                SessionDelegator delegator = (SessionDelegator) context.getBean(name);
                delegator.getSession("a").put("color", name);
                assertEquals(name, delegator.getSession("a").get("color"));
                assertNull(delegator.getSession("b").get("color"));
                delegator.getSession("a").removeAll();
                assertNull(delegator.getSession("a").get("color"));
            }
        } finally {
            // Resetting the thread's session keeps state from these calls out of later tests that
            // run on the same thread.
            ThreadLocalInfo.setThreadSession(null);
            context.close();
        }
    }

    @Test
    public void overdueThreadSessionStartsEmpty() {
        MemoryCacheManager cache = new MemoryCacheManager(100);
        try {
            // With 60000 ms passed here, backdating lastUpdate by 120000 ms makes the session two
            // minutes old, past the one-minute limit. The next lookup must therefore return a new,
            // empty session.
            ExtMapSession session = (ExtMapSession) ExtMapSession.getSessionFromCache("idle", 60000, cache);
            session.put("color", "red");
            session.setLastUpdate(System.currentTimeMillis() - 120000);
            Session next = ExtMapSession.getSessionFromCache("idle", 60000, cache);
            assertNotSame(session, next);
            assertNull(next.get("color"));
        } finally {
            ThreadLocalInfo.setThreadSession(null);
        }
    }

    @Test
    public void actionSessionIsTheSharedSession() throws Exception {
        String a = caller();
        // The action stores value under "color" in its session, and JobServlet reads the same key
        // for the same caller. Green written over HTTP must then show up in the action.
        assertEquals("blue", json("/session.action?value=blue", a).get("value").getAsString());
        assertEquals("blue", call("/s/x?op=get&name=color", a));
        call("/s/x?op=put&name=color&value=green", a);
        assertEquals("green", json("/session.action", a).get("value").getAsString());
    }

    @Test
    public void formTokenPassesOnce() throws Exception {
        String a = caller();
        String submit = "/form/x?" + TokenCheckFilter.UNIQUE_SUBMIT_KEY + "="
                + URLEncoder.encode(call("/s/x?op=token", a), "UTF-8");
        // The first submit reaches JobServlet and gets "ok". Resending the same token must be
        // refused with a 302 to /error.html, which call reports as "302 " followed by the Location
        // header.
        assertEquals("ok", call(submit, a));
        String again = call(submit, a);
        assertTrue(again, again.startsWith("302 ") && again.endsWith("/error.html"));
    }

    @Test
    public void jsonResults() throws Exception {
        String a = caller();
        // The expected bodies show four result shapes: every field, the name alone as a JSON
        // string, only the @ToJSON fields, and the data wrapped with status and statusInfo.
        assertEquals(parse("{'name':'json','count':2,'tags':['a','b']}"), json("/json/this.action", a));
        assertEquals("\"json\"", call("/json/field.action", a));
        assertEquals(parse("{'count':2,'tags':['a','b']}"), json("/json/annotated.action", a));
        assertEquals(parse("{'data':'json','status':'0','statusInfo':''}"), json("/json/wrapped.action", a));
    }

    @Test
    public void jsonParametersAreParsedAndValidated() throws Exception {
        String a = caller();
        // The title " t " arrives trimmed, and items parses into WebTestItem objects. item, whose
        // name is empty, fails validation with a field error on its name.
        JsonObject out = json("/jsonParams.action?title=%20t%20&items=" + encode("[{'name':'a','count':1}]")
                + "&item=" + encode("{'name':'','count':2}"), a);
        assertEquals("WebTestItem", out.get("itemType").getAsString());
        assertEquals("t", out.get("title").getAsString());
        assertEquals(parse("{'name':['name required']}"), out.get("fieldErrors"));

        // A count that cannot convert to Integer yields a field error on item rather than an
        // exception.
        out = json("/jsonParams.action?item=" + encode("{'count':'x'}"), a);
        assertTrue(out.toString(), out.getAsJsonObject("fieldErrors").has("item"));

        // On jsonHandled.action the malformed JSON reaches WebTestAction.Handler, which records
        // key=json text, and no field error is added.
        out = json("/jsonHandled.action?item=" + encode("{bad"), a);
        assertEquals("item={bad", out.get("handled").getAsString());
        assertEquals(0, out.getAsJsonObject("fieldErrors").size());
    }

    @Test
    public void exceptionBecomesErrorAndNamespaceFilterApplies() throws Exception {
        String a = caller();
        // The action throws. The expected JSON shows the exception turned into result "error",
        // with its message as the first action error.
        JsonObject out = json("/fail.action", a);
        assertEquals("error", out.get("result").getAsString());
        assertEquals("failed on purpose", out.getAsJsonArray("actionErrors").get(0).getAsString());
        // NamespaceMark sets marked only under /ns, so the same action in the root namespace
        // reports false.
        assertTrue(json("/ns/common.action", a).get("marked").getAsBoolean());
        assertFalse(json("/common.action", a).get("marked").getAsBoolean());
    }

    @Test
    public void conversionErrorRepopulatesEscapedValue() throws Exception {
        // The body is split on '|'. Part 2 must be the rejected input 1'2" with both quote
        // characters intact, and part 3 the conversion's field errors.
        String[] parts = call("/convert.action?count=" + URLEncoder.encode("1'2\"", "UTF-8"), caller()).split("\\|");
        assertEquals("1'2\"", parts[2]);
        assertEquals("{count=[bad count]}", parts[3]);
    }

    @Test
    public void messageResourcesToolInVelocity() throws Exception {
        String[] parts = call("/text.action", caller()).split("\\|");
        // The Velocity view prints a resolved message. For a missing key it prints the marked-up
        // key text.
        assertEquals("Hello Tom", parts[0]);
        assertEquals("<font color='red'><b><del>nokey</del></b></font>", parts[1]);
    }

    @Test
    public void presetParametersWinAndMerge() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("a", new String[] {"1", "2"});
        request.addParameter("b", "3");
        Map<String, Object> presets = new HashMap<String, Object>();
        presets.put("a", "p");
        presets.put("c", new String[] {"x", "y"});
        HttpServletRequestWrapper wrapper = new HttpServletRequestWrapper(request, presets);
        assertEquals("p", wrapper.getParameter("a"));
        assertEquals("x", wrapper.getParameter("c"));
        assertEquals(3, wrapper.getParameterMap().size());
        assertEquals("3", wrapper.getParameter("b"));
        assertArrayEquals(new String[] {"3"}, wrapper.getParameterValues("b"));
        assertArrayEquals(new String[] {"p", "1", "2"}, wrapper.getParameterValues("a"));
        assertEquals(2, presets.size());
    }

    @Test
    public void requestParametersFillCommonProperties() throws Exception {
        JsonObject out = json("/common.action?page.pageNo=2&page.pageSize=20&errorInfo.code=E1"
                + "&orderBy=name&desc=true", caller());
        assertEquals(parse("{'pageNo':2,'pageSize':20,'totalCount':0}"), out.get("page"));
        assertEquals(parse("{'code':'E1'}"), out.get("errorInfo"));
        assertEquals("name", out.get("orderBy").getAsString());
        assertTrue(out.get("desc").getAsBoolean());
    }

    private static String caller() {
        return "web-" + UUID.randomUUID();
    }

    private static String encode(String json) throws IOException {
        // Lets the tests write JSON with single quotes. Every ' becomes ", so values written this
        // way cannot contain an apostrophe.
        return URLEncoder.encode(json.replace('\'', '"'), "UTF-8");
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
    }

    private static JsonObject json(String path, String caller) throws IOException {
        // Fails in the parser when the body is not a JSON object, for example a "302 ..." string
        // returned by call.
        return JsonParser.parseString(call(path, caller)).getAsJsonObject();
    }

    /**
     * @return the body of a 200 answer, else the status and the redirect location or body
     */
    private static String call(String path, String caller) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so a 302 from the token filter stays visible and its
        // Location can be returned.
        connection.setInstanceFollowRedirects(false);
        // The caller id travels under ThreadLocalInfoFilter's SESSION_COOKIE_NAME, and that is
        // what separates sessions between callers.
        connection.setRequestProperty("Cookie", ThreadLocalInfoFilter.SESSION_COOKIE_NAME + "=" + caller);
        int code = connection.getResponseCode();
        if (code == 302) {
            return code + " " + connection.getHeaderField("Location");
        }
        // Non-200 bodies are read from getErrorStream, because getInputStream throws for error
        // statuses.
        InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole stream at once. hasNext guards an empty
        // body, which becomes "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return code == 200 ? body : code + " " + body;
    }

    /** The caller's shared session (op put/get/remove), a new form token, or "ok". */
    public static class JobServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String op = req.getParameter("op");
            String out = "ok";
            if ("put".equals(op)) {
                ExtMapSessionFactory.getMySession().put(req.getParameter("name"), req.getParameter("value"));
            } else if ("get".equals(op)) {
                // String.valueOf turns a missing attribute into "null", the text the tests compare
                // against.
                out = String.valueOf(ExtMapSessionFactory.getMySession().get(req.getParameter("name")));
            } else if ("remove".equals(op)) {
                ExtMapSessionFactory.removeMySession();
            } else if ("token".equals(op)) {
                out = ((TokenService) ServiceLocator.getInstance().getBean("tokenService")).newToken();
            }
            resp.getWriter().write(out);
        }
    }
}
