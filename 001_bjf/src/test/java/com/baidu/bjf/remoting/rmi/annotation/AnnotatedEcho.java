/*
 * EchoImpl exported under the "echo.name" value with users, a transaction manager and the
 * "upperCase" interceptor, and managed as "echoService".
 */
package com.baidu.bjf.remoting.rmi.annotation;

import com.baidu.bjf.management.annotation.ServerManaged;
import com.baidu.bjf.remoting.rmi.Echo;
import com.baidu.bjf.remoting.rmi.EchoImpl;

@RmiService(serviceName = "${echo.name}", serviceInterface = Echo.class, port = "${rmi.port}",
        authenticator = "${echo.users}", transactionManagerBeanName = "transactionManager",
        interceptorBeanNames = "upperCase")
@ServerManaged("echoService")
public class AnnotatedEcho extends EchoImpl {
}
