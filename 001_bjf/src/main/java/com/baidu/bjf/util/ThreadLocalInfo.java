/*
 * Subclass adding no members, exposing the inherited thread-local helper under this package.
 */
package com.baidu.bjf.util;

public class ThreadLocalInfo extends
        com.baidu.rigel.service.usercenter.tool.ThreadLocalInfo {

}
