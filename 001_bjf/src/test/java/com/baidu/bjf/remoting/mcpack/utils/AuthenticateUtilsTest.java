/*
 * Checks that encode builds a Basic header which decode reverses, and that decode returns null
 * when the "Basic " prefix is missing.
 */
package com.baidu.bjf.remoting.mcpack.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AuthenticateUtilsTest {

    @Test
    public void basicHeaderRoundTrip() {
        String header = AuthenticateUtils.encode("a", "b");
        assertEquals("Basic YTpi", header);
        assertArrayEquals(new String[] {"a", "b"}, AuthenticateUtils.decode(header));
        assertNull(AuthenticateUtils.decode("YTpi"));
    }

    @Test
    public void passwordMayBeEmptyOrHoldColons() {
        // Decoding must split at the first colon only, so any later colons stay in the password.
        assertArrayEquals(new String[] {"a", "b:c"}, AuthenticateUtils.decode(AuthenticateUtils.encode("a", "b:c")));
        assertArrayEquals(new String[] {"a", ""}, AuthenticateUtils.decode(AuthenticateUtils.encode("a", "")));
    }
}
