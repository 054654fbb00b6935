package com.baidu.bjf.management.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The filter to process each request inputted.
 */
public class WebManagerFilter implements Filter {

    private static final Logger LOGGER = Logger
        .getLogger(WebManagerFilter.class);
    private Map<String, WebManagerModule> webModules;

    @Override
    public void init(FilterConfig config)
        throws ServletException {
        // The module map is built once here and is then read by doFilter and destroy.
        webModules = parseModules(config);
    }

    /**
     * Create and initialize a module for each init parameter whose value
     * names a WebManagerModule class, keyed by the parameter name.
     *
     * @param config the filter config
     * @return the initialized modules
     */
    protected Map<String, WebManagerModule> parseModules(FilterConfig config) {
        Map<String, WebManagerModule> modules =
            new HashMap<String, WebManagerModule>();
        Enumeration names =
            config.getInitParameterNames();
        // Each init parameter name becomes a module key and its value the class name. Parameter
        // names are distinct, so keys never collide.
        while (names.hasMoreElements()) {
            String property = (String) names
                .nextElement();
            String value = config
                .getInitParameter(property);
            WebManagerModule module =
                initializeModule(value);
            // Parameters whose class cannot be created are skipped, so the map may hold fewer
            // entries than there are parameters. init() runs before the module is put in the map;
            // an exception from it ends filter initialization.
            if (module != null) {
                module.init();
                modules.put(property, module);
            }
        }
        return modules;
    }

    /**
     * Initialize webManagerModule
     *
     * @param className the module class name
     * @return the module, or null if it can not be created
     */
    private WebManagerModule
    initializeModule(String className) {
        // Blank values are skipped without a log entry.
        if (StringUtils.isBlank(className)) {
            return null;
        }
        WebManagerModule webModule = null;
        try {
            Class cls = ClassUtils
                .getClass(className);
            // A class that does not implement WebManagerModule yields null without a log entry.
            if (WebManagerModule.class
                .isAssignableFrom(cls)) {
                // newInstance needs an accessible no-argument constructor; otherwise one of the
                // logged exceptions below is caught.
                webModule =
                    (WebManagerModule) cls
                        .newInstance();
            }
        } catch (ClassNotFoundException e) {
            LOGGER
                .error("Can not initialize WebManagerModule class '"
                    + className
                    + " '. class is not found.");
        } catch (InstantiationException e) {
            LOGGER.error(
                "Can not initialize WebManagerModule class '"
                    + className
                    + " ' due to " + e.getMessage());
        } catch (IllegalAccessException e) {
            LOGGER.error(
                "Can not initialize WebManagerModule class '"
                    + className
                    + " ' due to " + e.getMessage());
        }
        return webModule;
    }


    @Override
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpRequest =
            (HttpServletRequest) request;
        HttpServletResponse httpResponse =
            (HttpServletResponse) response;

        String servletPath =
            httpRequest.getServletPath();
        // Dropping a trailing slash makes "/manage/cache/" resolve the same way as
        // "/manage/cache".
        servletPath =
            StringUtils.removeEnd(servletPath,
                "/");
        String contextPath =
            httpRequest.getContextPath();
        int pos =
            StringUtils
                .lastIndexOf(servletPath,
                    "/");
        String requestModule = null;
        // pos > 0 needs a slash after the first character: "/manage/cache" gives pos 7 and module
        // "cache", while a single segment such as "/manage" gives pos 0 and no module.
        if (pos > 0) {
            requestModule =
                StringUtils.substring(
                    servletPath, pos + 1,
                    servletPath.length());
        }

        String reqUrl =
            contextPath + servletPath;

        // With no module segment, removeEnd gets null and returns reqUrl unchanged. Otherwise the
        // segment and its slash are cut, so "/app/manage/cache" becomes "/app/manage"; WebList
        // adds the slash back in each link.
        String parentReqUrl =
            StringUtils.removeEnd(StringUtils.removeEnd(
                reqUrl, requestModule), "/");
        WebManagerModule module = null;
        if (StringUtils
            .isNotBlank(requestModule)
            && webModules != null) {
            // An unknown segment leaves module null, so only the list is shown.
            module =
                webModules.get(requestModule);
        }
        // The chain is never continued, so every request that reaches this filter is answered
        // here.
        showIndex(httpRequest, httpResponse,
            webModules, module, parentReqUrl,
            reqUrl);
    }

    /**
     * In HTML mode, show the index page.
     *
     * @param httpRequest     http request.
     * @param httpResponse    http response.
     * @param webModules      the modules.
     * @param requestModule   the requested module, maybe null.
     * @param parentReqUrl    the URL of parent request.
     * @param reqUrl          the URL of request.
     * @throws IOException     exception.
     */
    private void showIndex(
        HttpServletRequest httpRequest,
        HttpServletResponse httpResponse,
        Map<String, WebManagerModule> webModules,
        WebManagerModule requestModule,
        String parentReqUrl,
        String reqUrl) throws IOException {
        // The content type is set before getWriter because a writer obtained earlier keeps the
        // earlier character encoding.
        httpResponse
            .setContentType("text/html");
        PrintWriter out = httpResponse
            .getWriter();
        WebList.showList(webModules,
            requestModule, out, parentReqUrl,
            reqUrl, httpRequest, httpResponse);
    }

    @Override
    public void destroy() {
        if (webModules != null) {
            Iterator<Map.Entry<String, WebManagerModule>> iterator =
                webModules.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, WebManagerModule> next =
                    iterator.next();
                try {
                    // An exception from one module is swallowed so the remaining modules are still
                    // destroyed.
                    next.getValue().destroy();
                } catch (Exception e) {
                    // IGNORE
                }
            }
            webModules.clear();
        }
    }
}
