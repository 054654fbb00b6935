/*
 * Checks that once service-locator.xml is loaded, the ServiceLocator singleton resolves that
 * context's beans both by name and by type. The context holds exactly one String bean, "greeting",
 * with the value "hello".
 */
package com.baidu.bjf.beans;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceLocatorTest {

    @Test
    public void declaredLocatorFindsTheContextsBeans() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/beans/service-locator.xml");
        try {
            assertEquals("hello", ServiceLocator.getInstance().getBean("greeting"));
            assertEquals(Collections.singletonMap("greeting", "hello"),
                    ServiceLocator.getInstance().getBeansOfType(String.class));
        } finally {
            context.close();
        }
    }
}
