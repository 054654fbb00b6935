package com.baidu.bjf.datasource;

/**
 * The current thread's routing key among the data sources.
 */
public class DynamicDataSourceKeyImpl {

    private static final String WRITE_KEY = "write";

    private static final ThreadLocal<String> KEY = new ThreadLocal<String>();

    /**
     * Forces the current thread's key to the write database.
     */
    public static void setWriteKeyForce() {
        KEY.set(WRITE_KEY);
    }
}
