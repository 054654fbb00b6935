package com.baidu.bjf.remoting.rmi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解@Method、@Field 标记 RMI 远程代理.
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented

/**
 * RMI客户端代理:用于连接RMI服务端.
 *
 */
public @interface RmiProxy {

    /**
     * 代理服务服务URL,比如: rmi://127.0.0.1:1099/smartJF.
     */
    String serviceUrl();

    /**
     * 需要代理的JAVA接口.
     */
    Class serviceInterface();

    /**
     * 是否启动时启用subscription.<br/>
     * 默认值为false.
     */
    boolean activeOnStartUp() default false;

    /**
     * 是否支持连接失败后自动刷新REGISTRY(用户需要处理再次注入SERVICE的动作,不建议开启).<br/>
     * 默认值为true同时会触发远程名字服务的重新获取...如果开启需要客户端代码要不断自动更新自提所注入的对象。<br/>
     * 由于序列化问题，结果处理很困难.
     */
    boolean refreshOnConnectFailure() default true;

    /**
     * 是否支持分布式事务.<br/>
     * 默认值为false.
     */
    boolean transactionSupport() default false;

    /**
     * 当发起服务请求后,等待结果的超时时间.
     */
    long transactionTimeOut() default 60000L;

    /**
     * 名称.<br/>
     * 默认值为空字符串.
     */
    String name() default "";

    /**
     * 是否每次RPC都生成一个NEW STUB，默认生成一个STUB并缓存.<br/>
     * 默认值为true.
     */
    boolean cacheStub() default true;

    /**
     * 连接RMI服务端时,认证服务的用户名 .
     */
    String username() default "";

    /**
     * 连接RMI服务端时,认证服务的密码.
     */
    String password() default "";

    /**
     * 超时时间（请在LAN环境使用）.
     * 0表示不超时.
     * -1 的话，表示不开启可靠的超时响应模式，以充分发挥LAN下面的高吞吐率.
     */
    int opTimeOut() default -1;

    /**
     * 超时处理的并发线程池大小.
     */
    int maxOpTimeOutThreads() default 12;

    /**
     * SO Timeout period.
     */
    int soTimeout() default 0;

    /**
     * Reload property mapping.
     */
    String reloadPropertyMapping() default "";
}
