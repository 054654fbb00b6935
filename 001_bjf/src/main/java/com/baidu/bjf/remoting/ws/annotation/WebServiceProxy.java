/*
 * Runtime-retained annotation for fields and methods that holds a service interface type and a
 * WSDL document URL. Those two have no defaults, so every use must give them. The namespace,
 * service name, credentials, timeouts, handler bean names and name are optional, and each falls
 * back to its declared default.
 */
package com.baidu.bjf.remoting.ws.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface WebServiceProxy {

    public Class<?> serviceInterface();
    
    public String wsdlDocumentUrl();
    
    public String namespaceUri() default "";

    public String serviceName() default "";

    public boolean lookupServiceOnStartup() default true;

    public String username() default "";

    public String password() default "";

    public int opTimeOut() default -1;
    
    public int maxOpTimeOutThreads() default 12;

    public int soTimeout() default 0;

    public int connectionTimeout() default 3000;

    public String outHandlerBeanNames() default "";

    public String inHandlerNames() default "";
    
    public String faultHandlerBeanNames() default "";

    public String name() default "";
    
}
