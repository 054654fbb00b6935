/*
 * Checks that the cleanup filter drops an XA holder left on the current thread before it passes
 * the request down the chain. A holder is created first, and the chain callback records whether
 * one is still present.
 */
package com.baidu.bjf.remoting.support.transaction.filter;

import static org.junit.Assert.assertFalse;

import com.baidu.bjf.transaction.XATransactionHolder;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class XATransactionCleanupFilterTest {

    @Test
    public void leftoverXAHolderIsDroppedBeforeTheRequest() throws Exception {
        XATransactionHolder.createHolder();
        // Starts true, so the assertion also fails if the chain never runs. An array lets the
        // anonymous class write it.
        final boolean[] holderSeen = {true};
        new XATransactionCleanupFilter().doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(),
                new FilterChain() {
                    public void doFilter(ServletRequest request, ServletResponse response) {
                        holderSeen[0] = XATransactionHolder.hasHolder();
                    }
                });
        assertFalse(holderSeen[0]);
    }
}
