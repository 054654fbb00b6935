/*
 * Starts the log4j-manager.xml context and checks the levels it sets on two loggers at startup. It
 * then fires a config change through the context's LocalConfigChangeManager and checks that only
 * the logger named in the mapped key's value changes. The loggers are fetched before the context
 * starts. The finally block closes the context and clears both levels, so later tests see
 * inherited levels again.
 */
package com.baidu.bjf.util;

import static org.junit.Assert.assertEquals;

import com.baidu.cc.interfaces.ChangedConfigItem;
import com.baidu.cc.interfaces.LocalConfigChangeManager;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Log4JManagerTest {

    @Test
    public void levelsAreSetAtStartAndAgainWhenTheMappedKeyChanges() {
        Logger a = Logger.getLogger("log4JManagerTest.a.Service");
        Logger b = Logger.getLogger("log4JManagerTest.b.Dao");
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/util/log4j-manager.xml");
        try {
            assertEquals(Level.DEBUG, a.getLevel());
            assertEquals(Level.WARN, b.getLevel());

            // only the remote key of the mapping counts, not the bean's own property name
            ((LocalConfigChangeManager) context.getBean("configChangeManager")).fireConfigItemsChanged(Arrays.asList(
                    new ChangedConfigItem("logLevelConfiguration", "log4JManagerTest.b=DEBUG"),
                    new ChangedConfigItem("app.logLevels", "log4JManagerTest.a=ERROR")));
            assertEquals(Level.ERROR, a.getLevel());
            // b stays WARN because its change arrived under the bean's property name, which is not
            // the mapped key.
            assertEquals(Level.WARN, b.getLevel());
        } finally {
            context.close();
            a.setLevel(null);
            b.setLevel(null);
        }
    }
}
