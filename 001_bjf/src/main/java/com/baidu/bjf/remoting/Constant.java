/*
 * Holds the shared string keys that the remoting code uses as RemoteInvocation attribute names,
 * such as the proxied interface name, the argument-marshalling flag and its encoded parameter
 * types, plus the type name for RMI services.
 */
package com.baidu.bjf.remoting;

/**
 * 常量定义类<br>
 * 
 */
public abstract class Constant {

    /**
     * The private constructor, together with the abstract modifier, keeps this constant holder
     * from being instantiated.
     */
    private Constant() {
    }

    /**
     * ssl认证用户名
     */
    public final static String SSL_USERNAME = "ssl_name";

    /**
     * ssl认证密码
     */
    public final static String SSL_PASSWORD = "ssl_pwd";

    /**
     * 代理处理的接口名
     */
    public static final String PROXY_INTERFACE_PROP = "proxy_interface_name";

    /**
     * 方法返回结果进行编解码
     */
    public static final String RETURN_RESULT_MARSHAL =
            "return_result_marshal";

    /**
     * 方法参数进行编解码
     */
    public static final String ARGUMENTS_MARSHAL = "arguments_marshal";

    /**
     * 方法参数类型
     */
    public static final String ARGUMENTS_CLASS_MARSHAL =
            "arguments_class_marshal";

    /**
     * 远程发出请求的主机地址
     */
    public static final String REMOTE_HOST_ADDRESS = "remote_host_address";

    /**
     * rmi服务的名称，通常为spring bean的名称定义
     */
    public static final String GENERIC_SERVICE_NAME = "generic_service_name";

    /**
     * rmi类型的服务
     */
    public static final String TYPE_RMI = "rmi";

}
