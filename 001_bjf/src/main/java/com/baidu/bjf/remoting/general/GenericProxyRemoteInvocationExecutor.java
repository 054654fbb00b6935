/*
 * Server-side executor that runs incoming Spring RemoteInvocations against local beans, on top of
 * the transactional SSL executor it extends. When the target is a GenericInterface and the method
 * is "invoke", the real invocation travels as the sole argument. It is unwrapped, its bean is
 * looked up in the bean factory by interface name, its byte-encoded arguments are decoded, and the
 * result is returned encoded as bytes. Other calls have their arguments decoded when flagged, and
 * a GenericInterface target is swapped for the looked-up bean before the parent executor runs
 * them. setBeanFactory must run before any call that needs a bean lookup.
 */
package com.baidu.bjf.remoting.general;

import com.baidu.bjf.remoting.Constant;
import com.baidu.bjf.remoting.general.utils.GenericInterfaceUtils;
import com.baidu.bjf.remoting.rmi.annotation.RmiService;
import com.baidu.bjf.remoting.support.transaction.XASslRemoteInvocationExecutor;
import com.baidu.bjf.remoting.utils.WireFormatUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.util.Assert;

/**
 * 提供从代理的rmiinvoker获取对象的实现<br>
 * 可由客户通过继承此类加入自定义的规则<br>
 * 如权限验证，客户上下文搜集
 * 
 * @see com.baidu.bjf.remoting.general.GenericProxyRemoteInvocationFactory
 */
public class GenericProxyRemoteInvocationExecutor extends
        XASslRemoteInvocationExecutor implements BeanFactoryAware {

    /**
     * Set by setBeanFactory and read by getServiceBean, so it must be set before any generic call
     * arrives.
     */
    private ConfigurableListableBeanFactory bf;

    /**
     * When true, getServiceBean keeps only beans whose class carries RmiService, or JDK proxies
     * that reach that check.
     */
    private boolean useAnnotationFilter = true;

    public void setUseAnnotationFilter(final boolean useAnnotationFilter) {
        this.useAnnotationFilter = useAnnotationFilter;
    }

    public GenericProxyRemoteInvocationExecutor() {
    }

    /**
     * Generic "invoke" calls return from beanInvoke and never reach the parent executor; every
     * other call goes to super, possibly with decoded arguments and a replaced target.
     */
    @Override
    public Object doInvokeAfterTransactionFilter(
            final RemoteInvocation invocation,
            Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        // 处理interface拼装过的调用
        if (GenericInterfaceUtils.isGenriceInterfaceInvoke(
                invocation, targetObject)) {
            // 抽取真实的调用对象
            return beanInvoke(extractRemoteInvocation(
                    invocation, targetObject));
        }

        // 处理参数编码
        if (isArgsMarshalled(invocation)) {
            // Decoding failures surface as InvocationTargetException, matching this method's
            // declared exceptions.
            try {
                unMarshalArgs(invocation);
            } catch (IOException e) {
                throw new InvocationTargetException(e);
            }
        }

        // 标准的调用逻辑
        if (GenericInterfaceUtils.isGenriceInterfaceInvoke(targetObject)) {
            // 抽取真实的调用对象
            targetObject = getServiceBean(invocation, bf);
        }

        // Reached by non-generic calls and by GenericInterface calls whose method is not "invoke";
        // for the latter, targetObject is now the resolved bean.
        return super.doInvokeAfterTransactionFilter(
                invocation, targetObject);
    }

    // 抽取真实的调用
    private RemoteInvocation extractRemoteInvocation(
            final RemoteInvocation invocation, final Object targetObject) {
        // Unwraps only a generic invoke whose single argument is itself a RemoteInvocation; in any
        // other case, including null or several arguments, the outer invocation is returned
        // unchanged.
        if (GenericInterfaceUtils.isGenriceInterfaceInvoke(
                invocation, targetObject)) {
            Object[] args = invocation.getArguments();
            if (null != args && args.length == 1
                    && args[0] instanceof RemoteInvocation) {
                return (RemoteInvocation) args[0];
            }
        }
        return invocation;
    }

    @Override
    protected boolean isDoTransaction(final RemoteInvocation invocation,
            final Object targetObject) {
        // 抽取真实的调用
        RemoteInvocation realInvocation =
                extractRemoteInvocation(invocation, targetObject);
        // The parent decides about transactions from the inner invocation, so it sees the real
        // method and its attributes instead of the wrapper's invoke call.
        return super.isDoTransaction(realInvocation, targetObject);
    }

    private boolean isArgsMarshalled(final RemoteInvocation invocation) {
        String marshalled =
                (String) invocation.getAttribute(Constant.ARGUMENTS_MARSHAL);
        // The flag must be exactly the string "true", as GenericProxyRemoteInvocationFactory
        // writes it; a missing attribute or any other value means the arguments are plain.
        if (null != marshalled && marshalled.equals(Boolean.TRUE.toString())) {
            return true;
        }
        return false;
    }

    protected void unMarshalArgs(final RemoteInvocation invocation)
            throws IOException {
        // Rechecked here because beanInvoke calls this on an inner invocation that may not be
        // flagged; an unflagged invocation is left untouched.
        if (isArgsMarshalled(invocation)) {
            Object[] marshalledArgs = invocation.getArguments();
            // Expects the encoded form, a single argument holding the byte array of the whole
            // argument array; any other count skips decoding.
            if (null != marshalledArgs && marshalledArgs.length == 1) {
                // 参数解码
                Object[] args = (Object[]) WireFormatUtils
                        .unMarshal((byte[]) marshalledArgs[0]);
                invocation.setArguments(args);
                byte[] data = (byte[]) invocation
                        .getAttribute(Constant.ARGUMENTS_CLASS_MARSHAL);
                // 参数class类型解析编码
                Class<?>[] argTypes =
                        (Class<?>[]) WireFormatUtils
                                .unMarshal(data);
                // The types come from a separate attribute because the factory sends them encoded
                // and clears the real ones; restoring them lets invoke find the method by name and
                // parameter types.
                invocation.setParameterTypes(argTypes);
            }
        }
    }

    private Object getServiceBean(final RemoteInvocation invocation,
            final ConfigurableListableBeanFactory bf)
            throws IllegalAccessException, InvocationTargetException {
        String clazzName =
                (String) invocation
                        .getAttribute(Constant.PROXY_INTERFACE_PROP);
        // Assert.hasText throws IllegalArgumentException when the interface-name attribute is
        // missing or blank.
        Assert.hasText(clazzName,
                "illegal rmi client access. please use 'SslRmiProxyFactoryBean' " +
                        "as rmi client proxy");
        try {
            Class<?> clazz = Class.forName(clazzName);
            // Candidates are all beans assignable to the interface. For example, with two
            // implementations of which only one has RmiService, the default filter picks that one,
            // but with useAnnotationFilter off the call fails as ambiguous.
            Map<String, ?> map = bf.getBeansOfType(clazz);
            List<Object> targetBeans = new ArrayList<Object>();
            if (null != map && !map.isEmpty()) {
                Set<String> keys = map.keySet();
                for (Object key : keys) {
                    Object bean = map.get(key);
                    // With ignoreProxyBean on, which is the default, JDK proxy beans are dropped
                    // before the annotation filter runs.
                    if (ignoreProxyBean && isProxyBean(bean)) {
                        // ignore
                    } else if (useAnnotationFilter) {
                        if (isRmiServiceBean(bean)) {
                            targetBeans.add(map.get(key));
                        }
                    } else {
                        targetBeans.add(map.get(key));
                    }
                }
            }
            // Exactly one candidate must remain; none and several both fail with
            // IllegalAccessException.
            if (targetBeans.isEmpty()) {
                throw new IllegalAccessException(
                        "invoke failed! bean not found:" + clazz.getName());
            }
            if (targetBeans.size() > 1) {
                throw new IllegalAccessException(
                        "invoke failed! more than one bean found:" + targetBeans);
            }
            Object target = targetBeans.get(0);
            return target;
        } catch (ClassNotFoundException e) {
            // An interface name that cannot be loaded is reported as InvocationTargetException.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * 执行接口调用
     * 
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    protected Object beanInvoke(final RemoteInvocation invocation)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // The bean is resolved from the inner invocation's interface attribute, then the arguments
        // and types are decoded, the call runs and its result is encoded. The remote caller
        // therefore receives a byte array instead of the result object.
        try {
            Object target = getServiceBean(invocation, bf);
            unMarshalArgs(invocation);
            // Exceptions thrown by the bean method arrive from invoke as InvocationTargetException
            // and propagate unchanged.
            Object result = invocation.invoke(target);
            byte[] bytes = WireFormatUtils.marshal(result);
            return bytes;
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        }
    }

    protected boolean isRmiServiceBean(final Object o) {
        // A JDK proxy passes without the annotation check; otherwise only an RmiService annotation
        // on the bean's runtime class counts.
        Class<?> clazz = o.getClass();
        if (isProxyBean(o)) {
            return true;
        }
        return null != clazz.getAnnotation(RmiService.class);
    }

    private boolean isProxyBean(final Object o) {
        // Only java.lang.reflect.Proxy instances count, so class-based proxies are treated as
        // ordinary beans.
        if (o instanceof Proxy) {
            return true;
        }
        return false;
    }

    @Override
    protected void checkInvokerSecurity(
            final RemoteInvocation invocation,
            final Object targetObject) throws IllegalAccessException {
        // Security is checked against the inner invocation, so the parent sees the real call's
        // attributes instead of the wrapper's.
        RemoteInvocation realInvocation =
                extractRemoteInvocation(invocation, targetObject);
        super.checkInvokerSecurity(realInvocation, targetObject);
    }

    /**
     * Defaults to true, so proxy beans never become lookup candidates unless this is switched off.
     */
    private boolean ignoreProxyBean = true;

    public void setIgnoreProxyBean(final boolean ignoreProxyBean) {
        this.ignoreProxyBean = ignoreProxyBean;
    }

    @Override
    public void setBeanFactory(final BeanFactory bf) throws BeansException {
        // The bean lookup needs getBeansOfType from a ConfigurableListableBeanFactory; any other
        // factory is rejected with IllegalArgumentException.
        if (!(bf instanceof ConfigurableListableBeanFactory)) {
            throw new IllegalArgumentException(
                    "CommonAnnotationBeanPostProcessor requires a " +
                            "ConfigurableListableBeanFactory");
        }
        this.bf = (ConfigurableListableBeanFactory) bf;
    }

}
