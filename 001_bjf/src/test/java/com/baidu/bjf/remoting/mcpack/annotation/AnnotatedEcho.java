/*
 * Reuses the greeting implementation as an annotated Echo service whose users come from the
 * "echo.users" property.
 */
package com.baidu.bjf.remoting.mcpack.annotation;

import com.baidu.bjf.remoting.mcpack.Echo;
import com.baidu.bjf.remoting.mcpack.GreetingImpl;

@McpackRpcService(serviceInterface = Echo.class, authenticator = "${echo.users}",
        transactionManagerBeanName = "transactionManager")
public class AnnotatedEcho extends GreetingImpl {
}
