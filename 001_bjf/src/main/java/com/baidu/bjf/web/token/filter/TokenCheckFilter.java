/*
 * Servlet filter that blocks repeated form submissions. A request carrying the unique_submit_key
 * parameter passes only if the token service validates that token; otherwise the client is
 * redirected to the configured error page. Requests without the parameter pass straight through.
 * The service is looked up by name from the service locator during init, so tokenServiceName must
 * be set before init runs.
 */
package com.baidu.bjf.web.token.filter;

import com.baidu.bjf.beans.ServiceLocator;
import com.baidu.bjf.web.JndiSupportFilter;
import com.baidu.bjf.web.token.TokenService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TokenCheckFilter extends JndiSupportFilter {

    /**
     * Name of the request parameter from which the filter reads the token.
     */
    public final static String UNIQUE_SUBMIT_KEY = "unique_submit_key";
    private TokenService tokenService;
    private String tokenServiceName;
    private String errorPagePath;

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        String uniqueSubmitKey = httpRequest.getParameter(UNIQUE_SUBMIT_KEY);
        // Only requests that send the parameter are checked; an empty value is still sent to
        // validation.
        if (null != uniqueSubmitKey) {
            boolean result = tokenService.validateToken(uniqueSubmitKey);
            if (!result) {
                onCheckFail(httpRequest, httpResponse, chain);
                // Returning here stops the chain, so the request never reaches its target.
                return;
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void doInit(FilterConfig conf) throws ServletException {
        // Replaces any service given earlier through setTokenService.
        tokenService = (TokenService) ServiceLocator.getInstance().getBean(tokenServiceName);
    }

    /**
     * Override to respond differently to a failed check; the default redirects to errorPagePath.
     */
    protected void onCheckFail(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // errorPagePath is handed to sendRedirect as is.
        httpResponse.sendRedirect(errorPagePath);
    }

    public TokenService getTokenService() {
        return tokenService;
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    public String getErrorPagePath() {
        return errorPagePath;
    }

    public void setErrorPagePath(String errorPagePath) {
        this.errorPagePath = errorPagePath;
    }

    public String getTokenServiceName() {
        return tokenServiceName;
    }

    public void setTokenServiceName(String tokenServiceName) {
        this.tokenServiceName = tokenServiceName;
    }

}
