/*
 * A one-method service contract, implemented by GreetingImpl, that the tests use to reach a second
 * interface through the same proxy.
 */
package com.baidu.bjf.remoting.mcpack;

public interface Echo {

    String echo(String text);
}
