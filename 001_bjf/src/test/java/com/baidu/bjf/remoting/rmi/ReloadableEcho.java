/*
 * An echo service exported as "reloadableEcho", whose name can be changed through the
 * "echo.serviceName" key.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.remoting.rmi.annotation.RmiService;

@RmiService(serviceName = "reloadableEcho", serviceInterface = Echo.class, port = "${rmi.port}",
        reloadPropertyMapping = "{\"serviceName\":\"echo.serviceName\"}")
public class ReloadableEcho extends EchoImpl {
}
