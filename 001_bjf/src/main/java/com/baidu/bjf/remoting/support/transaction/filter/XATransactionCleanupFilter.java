/*
 * Clears the XA transaction holder at the start of each request that passes through this servlet
 * filter, then hands the request on down the chain; init and destroy do nothing.
 */
package com.baidu.bjf.remoting.support.transaction.filter;

import com.baidu.bjf.transaction.XATransactionHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * XA模式事务结束时清理事务数据.
 * 
 */
public class XATransactionCleanupFilter implements Filter {

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }
    
    /**
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
     *      javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // This runs before any later filter or the servlet sees the request, so whatever the
        // holder still carries is cleared before downstream code can read it.
        XATransactionHolder.clearHolder(true);

        // Nothing is cleared after the chain returns, so holder state set while handling this
        // request remains until this filter runs again.
        chain.doFilter(request, response);

    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) throws ServletException {
    }

}
