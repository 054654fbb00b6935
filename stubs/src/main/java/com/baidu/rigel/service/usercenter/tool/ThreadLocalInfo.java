/*
 * Stand-in for the outside sign-in service's ThreadLocalInfo (outside code that cannot be had):
 * holds the current thread's session id (uuid) and session object.
 */
package com.baidu.rigel.service.usercenter.tool;

/**
 * Per-thread uuid and session of the request being served.
 */
public class ThreadLocalInfo {

    private static final ThreadLocal<String> THREAD_UUID = new ThreadLocal<String>();

    private static final ThreadLocal<Object> THREAD_SESSION = new ThreadLocal<Object>();

    public static String getThreadUuid() {
        return THREAD_UUID.get();
    }

    public static void setThreadUuid(String uuid) {
        THREAD_UUID.set(uuid);
    }

    public static Object getThreadSession() {
        return THREAD_SESSION.get();
    }

    public static void setThreadSession(Object session) {
        THREAD_SESSION.set(session);
    }
}
