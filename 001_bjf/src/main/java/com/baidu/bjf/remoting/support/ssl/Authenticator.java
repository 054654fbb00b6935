/*
 * Checks a user name and password pair and returns true to accept it.
 */
package com.baidu.bjf.remoting.support.ssl;

public interface Authenticator {
    boolean authenticate(String name, String pwd);
}
