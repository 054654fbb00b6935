/*
 * Declares a field proxy whose service URL starts at "reloadableEcho" and can be replaced through
 * "echo.serviceUrl".
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.remoting.rmi.annotation.RmiProxy;

public class ReloadingClient {

    @RmiProxy(serviceUrl = "rmi://127.0.0.1:${rmi.port}/reloadableEcho", serviceInterface = Echo.class,
            reloadPropertyMapping = "{\"serviceUrl\":\"echo.serviceUrl\"}")
    Echo echo;
}
