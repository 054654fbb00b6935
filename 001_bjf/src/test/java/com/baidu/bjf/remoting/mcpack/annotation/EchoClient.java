/*
 * Declares four Echo proxies by annotation for the resolver test. One has the right password and
 * one a wrong password. One asks for transactions with a 200 ms timeout. The last is injected
 * through a setter, and its service URL can be reloaded from the "echo.url" key.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import com.baidu.bjf.management.annotation.ConnectionManaged;
import com.baidu.bjf.remoting.mcpack.Echo;

public class EchoClient {

    @McpackRpcProxy(serviceUrl = "${mcpack.url}Echo", serviceInterface = Echo.class, username = "user",
            password = "${echo.password}")
    Echo echo;

    @McpackRpcProxy(serviceUrl = "${mcpack.url}Echo", serviceInterface = Echo.class, username = "user",
            password = "wrong")
    Echo intruder;

    @McpackRpcProxy(serviceUrl = "${mcpack.url}Echo", serviceInterface = Echo.class, username = "user",
            password = "${echo.password}", transactionSupport = true, transactionTimeOut = 200)
    Echo transactional;

    /**
     * Starts out pointing at "Nothing", so calls fail until the reload mapping replaces
     * serviceUrl.
     */
    Echo reloadable;

    @McpackRpcProxy(serviceUrl = "${mcpack.url}Nothing", serviceInterface = Echo.class, username = "user",
            password = "${echo.password}", reloadPropertyMapping = "{\"serviceUrl\":\"echo.url\"}")
    @ConnectionManaged(connectionName = "reloadableEcho", type = "test")
    public void setReloadable(Echo reloadable) {
        this.reloadable = reloadable;
    }
}
