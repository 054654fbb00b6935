/*
 * Three RMI proxies to the annotated echo service. One has reader credentials and a connection
 * record, one a wrong password, and one is transactional with a 200 ms timeout.
 */
package com.baidu.bjf.remoting.rmi.annotation;

import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.remoting.rmi.Echo;

public class EchoClient {

    @RmiProxy(serviceUrl = "rmi://127.0.0.1:${rmi.port}/${echo.name}", serviceInterface = Echo.class,
            username = "reader", password = "${echo.password}")
    @ConnectionManaged(connectionName = "echoClient", type = "test")
    Echo echo;

    @RmiProxy(serviceUrl = "rmi://127.0.0.1:${rmi.port}/${echo.name}", serviceInterface = Echo.class,
            username = "reader", password = "wrong")
    Echo intruder;

    /**
     * Carries no annotation itself. The resolver fills it in through setTransactional.
     */
    Echo transactional;

    @RmiProxy(serviceUrl = "rmi://127.0.0.1:${rmi.port}/${echo.name}", serviceInterface = Echo.class,
            username = "reader", password = "${echo.password}", transactionSupport = true, transactionTimeOut = 200)
    public void setTransactional(Echo transactional) {
        this.transactional = transactional;
    }
}
