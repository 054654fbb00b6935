/*
 * Builds and parses HTTP Basic authentication header values. encode joins the user and password
 * with a colon, Base64-encodes the bytes and adds the "Basic " prefix, and decode reverses those
 * steps, returning null instead of throwing on input it cannot read.
 */
package com.baidu.bjf.remoting.mcpack.utils;

import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class AuthenticateUtils {
    private static final Logger LOGGER = Logger.getLogger(AuthenticateUtils.class);

    private static final String BASIC_PREFIX = "Basic ";

    private AuthenticateUtils() {
    }

    /**
     * 编码{@value AuthenticateUtils#BASIC_PREFIX} 头.
     * 
     * @param user
     *            用户名
     * @param password
     *            密码
     * @return 认证头字符串
     */
    public static String encode(final String user, final String password) {
        String strRet = null;
        strRet = BASIC_PREFIX;
        Base64.Encoder encoder = Base64.getEncoder();

        String sslString = user + ":";
        sslString += password;
        // For user "a" and password "b", "a:b" encodes to "YTpi", giving "Basic YTpi"; a null user
        // or password becomes the text "null".
        strRet += encoder.encodeToString(sslString.getBytes());
        return strRet;
    }

    /**
     * Basic页面认证解码
     * 
     * @param s
     *            认证字符串
     * @return [0] username [1] password
     */
    public static String[] decode(String s) {
        // The prefix match is case-sensitive and a null header fails it, so both cases return
        // null.
        if (!StringUtils.startsWith(s, BASIC_PREFIX)) {
            return null;
        }
        s = StringUtils.removeStart(s, BASIC_PREFIX);
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks,
        // instead of rejecting them.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try {
            byte[] bytes = decoder.decode(s);
            String decoded = new String(bytes);
            if (decoded == null || decoded.indexOf(":") == -1) {
                return null;
            } else {
                // Split at the first ':' only, so "a:" yields {"a", ""} and "a:b:c" yields
                // {"a", "b:c"}.
                return decoded.split(":", 2);
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn(e.getMessage(), e);
            return null;
        }
    }
}
