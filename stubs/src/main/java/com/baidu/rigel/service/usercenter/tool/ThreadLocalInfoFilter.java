/*
 * Stand-in for the outside sign-in service's filter that sets ThreadLocalInfo per request (outside
 * code that cannot be had): the caller's id comes from the MYSESSIONID cookie, a new one is made
 * and sent back when the cookie is absent, and both thread values are cleared after the request.
 */
package com.baidu.rigel.service.usercenter.tool;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Sets {@link ThreadLocalInfo#setThreadUuid(String)} from the caller's session cookie for the time
 * of one request.
 */
public class ThreadLocalInfoFilter implements Filter {

    /**
     * Name of the cookie that carries the caller's session id.
     */
    public static final String SESSION_COOKIE_NAME = "MYSESSIONID";

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String uuid = findSessionId(httpRequest);
        if (StringUtils.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            Cookie cookie = new Cookie(SESSION_COOKIE_NAME, uuid);
            cookie.setPath("/");
            ((HttpServletResponse) response).addCookie(cookie);
        }
        ThreadLocalInfo.setThreadUuid(uuid);
        try {
            chain.doFilter(request, response);
        } finally {
            ThreadLocalInfo.setThreadUuid(null);
            ThreadLocalInfo.setThreadSession(null);
        }
    }

    private String findSessionId(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (SESSION_COOKIE_NAME.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public void destroy() {
    }
}
