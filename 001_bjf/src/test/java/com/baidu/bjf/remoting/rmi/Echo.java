/*
 * A one-method service interface that the RMI tests export and call.
 */
package com.baidu.bjf.remoting.rmi;

public interface Echo {

    String echo(String text);
}
