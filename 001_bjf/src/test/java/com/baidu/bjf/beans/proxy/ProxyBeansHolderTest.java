/*
 * Checks the process-wide ProxyBeansHolder. A bean registered under a name gets a subclass proxy.
 * A call goes to the registered interceptor only when its isMatchProxy accepts it; otherwise the
 * bean's own method runs. Registering the same name again returns the proxy made the first time.
 */
package com.baidu.bjf.beans.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodProxy;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

public class ProxyBeansHolderTest {

    public static class Greeter {
        public String greet(String name) {
            return "hello " + name;
        }

        public String name() {
            return "greeter";
        }
    }

    /** Hands calls of greet on one bean to an aopalliance interceptor; the holder is process-wide. */
    private static class GreetInterceptor implements ProxyMethodInterceptor {
        private final Object bean;
        /**
         * Upper-cases the first argument in place before proceed, so the target sees the changed
         * value, then appends "!" to the result; greet("bob") becomes "hello BOB!".
         */
        private final ProxyMethodInterceptor delegate = new ProxyMethodInterceptorDelegate(new MethodInterceptor() {
            public Object invoke(MethodInvocation mi) throws Throwable {
                mi.getArguments()[0] = ((String) mi.getArguments()[0]).toUpperCase();
                return mi.proceed() + "!";
            }
        });

        GreetInterceptor(Object bean) {
            this.bean = bean;
        }

        public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy, Object proxiedObject)
                throws Throwable {
            return delegate.intercept(obj, method, args, proxy, proxiedObject);
        }

        /**
         * Matches by identity with the registered bean and by method name, so name() and calls on
         * any other bean run their own code.
         */
        public boolean isMatchProxy(Method method, Object[] args, Object proxiedObject) {
            return proxiedObject == bean && method.getName().equals("greet");
        }
    }

    @Test
    public void oneSharedProxyRunsMatchingInterceptorElseOwnMethod() {
        Greeter bean = new Greeter();
        ProxyBeansHolder holder = ProxyBeansHolder.getInstance();
        // The holder is shared across the whole process, so the name is prefixed with the test
        // class to keep it apart from other registrations.
        Greeter proxy = (Greeter) holder.addProxyBean("proxyBeansHolderTest.greeter", bean, new GreetInterceptor(bean));

        assertEquals("hello BOB!", proxy.greet("bob"));
        assertEquals("greeter", proxy.name());
        // A second registration under the same name, even with a new bean and interceptor, yields
        // the first proxy.
        assertSame(proxy, holder.addProxyBean("proxyBeansHolderTest.greeter", new Greeter(), new GreetInterceptor(bean)));
    }
}
