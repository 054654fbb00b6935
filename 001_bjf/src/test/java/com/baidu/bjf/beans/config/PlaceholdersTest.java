/*
 * Loads placeholders.xml fresh for each test and checks how placeholders resolve. Values from the
 * composite configuration take precedence over local properties. The merged properties of the
 * registered configurer then feed a parser that leaves unknown placeholders as written.
 */
package com.baidu.bjf.beans.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PlaceholdersTest {

    private ClassPathXmlApplicationContext context;

    @Before
    public void setUp() {
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/beans/config/placeholders.xml");
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void compositeConfigWinsOverLocalProperties() {
        // The URL comes from the composite configuration, while the user and the pool size come
        // from the local properties.
        assertEquals(Arrays.asList("jdbc:composite", "local-user", "5"), context.getBean("settings"));
    }

    @Test
    public void annotationValuesResolveAgainstMergedConfigurerProperties() {
        Properties properties = PropertyPlaceholderConfigurerTool.getRegisteredPropertyResourceConfigurer(
                context.getBeanFactory());
        // ${db.host} has no value in the merged properties, so the parser keeps it verbatim
        // instead of failing.
        assertEquals("local-user:5 ${db.host}", PropertyPlaceholderConfigurerTool.createPlaceholderParser(properties)
                .doParse("${db.user}:${db.pool} ${db.host}"));
    }
}
