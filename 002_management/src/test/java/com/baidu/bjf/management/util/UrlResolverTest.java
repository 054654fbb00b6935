/*
 * Checks how UrlResolver splits service URLs into protocol, host and port, and that bad input
 * gives a failed resolver rather than an exception.
 */
package com.baidu.bjf.management.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The service URL forms the remoting factories pass in.
 */
public class UrlResolverTest {

    @Test
    public void resolvesTheThreeUrlForms() {
        UrlResolver rmi = new UrlResolver("rmi://127.0.0.1:1099/smartJF");
        assertTrue(rmi.isSuccess());
        assertEquals("rmi", rmi.getProtocol());
        assertEquals("127.0.0.1", rmi.getHost());
        assertEquals(1099, rmi.getPort());

        // With no scheme before the double slash the protocol stays null, while host and port are
        // still found.
        UrlResolver bare = new UrlResolver("//remote-host:2099/service");
        assertTrue(bare.isSuccess());
        assertNull(bare.getProtocol());
        assertEquals("remote-host", bare.getHost());
        assertEquals(2099, bare.getPort());

        UrlResolver http = new UrlResolver("http://web.example:8080/rpc/echo");
        assertTrue(http.isSuccess());
        assertEquals("http", http.getProtocol());
        assertEquals("web.example", http.getHost());
        assertEquals(8080, http.getPort());
    }

    @Test
    public void failsWithoutThrowingOnBadUrls() {
        // Covers null, a blank string, a bare name with no host part, and a host with a space;
        // each must report failure through isSuccess, and a thrown exception would fail the test.
        assertFalse(new UrlResolver(null).isSuccess());
        assertFalse(new UrlResolver("  ").isSuccess());
        assertFalse(new UrlResolver("smartJF").isSuccess());
        assertFalse(new UrlResolver("rmi://bad host:1099/x").isSuccess());
    }
}
