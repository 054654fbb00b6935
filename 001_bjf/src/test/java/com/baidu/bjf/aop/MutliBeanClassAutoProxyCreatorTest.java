/*
 * Loads auto-proxy.xml and checks what it does to two beans of the same interface. The bean whose
 * class is mapped gets its interceptors applied in a fixed order. The other bean comes back as its
 * plain object, not as a proxy. Each TagInterceptor wraps its inner result in its tag, so the
 * nesting in the returned string shows which interceptor ran outermost.
 */
package com.baidu.bjf.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MutliBeanClassAutoProxyCreatorTest {

    public interface Named {
        String name();
    }

    public static class OrderService implements Named {
        public String name() {
            return "order";
        }
    }

    public static class OrderDao implements Named {
        public String name() {
            return "dao";
        }
    }

    /** Wraps the result in its tag, so the order of interceptors shows. */
    public static class TagInterceptor implements MethodInterceptor {
        private String tag;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public Object invoke(MethodInvocation invocation) throws Throwable {
            // For example, an interceptor tagged a around one tagged b turns the target's "order"
            // into "a(b(order))".
            return tag + "(" + invocation.proceed() + ")";
        }
    }

    @Test
    public void beansWhoseClassMatchesGetTheMappedInterceptors() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/aop/auto-proxy.xml");
        try {
            // The interceptor tagged a sits outside the one tagged b.
            assertEquals("a(b(order))", ((Named) context.getBean("orderService")).name());
            Named dao = (Named) context.getBean("orderDao");
            assertEquals("dao", dao.name());
            // Not only is the result untouched, but the bean is not proxied at all.
            assertFalse(AopUtils.isAopProxy(dao));
        } finally {
            context.close();
        }
    }
}
