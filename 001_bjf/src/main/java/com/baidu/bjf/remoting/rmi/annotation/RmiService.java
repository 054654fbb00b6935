package com.baidu.bjf.remoting.rmi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 用户注解Class,作为远程RMI的Bean，对外暴露.
 *
 * <p>对相同的Bean来说，RMI服务只会被创建一次.<br/>
 * 服务创建有一下参数.<br/>
 * RMI REGISTRY PORT = port, rmi://host：servicePort/serviceName，是对外的访问URL.<br/>
 * (比如说中间有防火墙、代理、路由，那么该端口映射应该跟port不一样).
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented

// 自动注册为SPRING上下文
@Component
public @interface RmiService {

    /**
     * 注册RMI服务的唯一名称,注册的完整访问URL为：rmi://host:servicePort/serviceName.<br/>
     * 值不能与已注册的重复.<br/>
     * <ul>
     * <li>供RMI客户端查找绑定并获取服务对象的引用来作为rmi的唯一路径.</li>
     * <li>确定 registryhost：port/rmiservicename（组成RMI的唯一路径）.</li>
     * <li>前面的文字用于区分不同的项目，后面的文字区分服务，比如:rmi://host:servicePort/svc.smt.data.DataService.</li>
     * </ul>
     */
    String serviceName();

    /**
     * 用于被RMI远程调用的JAVA接口.
     */
    Class<?> serviceInterface();

    /**
     * 注册中心REGISTRY的端口号.<br/>
     * 默认值为1099.
     */
    String port() default "1099";

    /**
     * 对外访问服务的端口号.<br/>
     * 如果指定了其它值则为对外可用的映射端口.<br/>
     * 默认为空.
     */
    String servicePort() default "";

    /**
     * 返回注册的RMI服务应该以什么样的IP地址访问.<br/>
     * 默认为空.
     */
    String host() default "";

    /**
     * 认证服务类名.
     */
    String authenticator() default "";

    /**
     * 认证服务类的Spring Bean名称.
     */
    String authenticatorBeanName() default "";

    /**
     * 事务服务类的Spring Bean名称.
     */
    String transactionManagerBeanName() default "";

    /**
     * 是否注册RMI调用轨迹拦截器.
     */
    boolean registerTraceInterceptor() default true;

    /**
     * 拦截器列表,需要传递Spring Bean名称列表.
     */
    String[] interceptorBeanNames() default {};

    /**
     * 事务超时时间(接受请求后,等待提交或者回滚的超时时间,ms).<br/>
     * 默认为300000(5分钟).
     */
    long transactionTimeOut() default 300000L;

    /**
     * Reload Property Mapping.
     */
    String reloadPropertyMapping() default "";
}
