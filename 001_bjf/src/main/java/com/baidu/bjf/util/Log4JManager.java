/*
 * Applies logger levels from a "prefix=LEVEL,prefix=LEVEL" string to the log4j loggers whose names
 * start with each prefix. The string is set through the setter and applied by afterPropertiesSet
 * when the bean is initialized, and again whenever the configuration callback reports a new value
 * under the key logLevelConfiguration. Only loggers that already exist at that moment are changed,
 * and prefixes dropped from the string keep whatever level they were last given.
 */
package com.baidu.bjf.util;

import com.baidu.bjf.config.AbstractConfiguationReloadable;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * 
 * 
 * 描述 : 用于进行LOG4J的动态配置加载<br/>
 */
public class Log4JManager extends AbstractConfiguationReloadable implements InitializingBean {
    /**
     * Key of the changed configuration item whose new value replaces logLevelConfiguration.
     */
    private static final String LOG_LEVEL_CONFIGURATION = "logLevelConfiguration";

    private static final char LOG_SETTING_SPLIT = ',';

    private static final char LOG_LEVEL_SPLIT = '=';

    private static final Logger LOGGER = Logger.getLogger(Log4JManager.class);

    /**
     * Holds the whole rule string; it is read on every apply, so the callback updates it before
     * reapplying.
     */
    private String logLevelConfiguration;

    public void setLogLevelConfiguration(String logLevelConfiguration) {
        this.logLevelConfiguration = logLevelConfiguration;
    }

    private void changeLoggerLevel(Logger logger, Level level) {
        if(logger != null){
            logger.setLevel(level);
        }
    }

    /**
     * Plain startsWith match: the prefix "com.a" selects "com.a.x" but also "com.ab".
     */
    private List<Logger> listSubLoggerInfo(String loggerNamePrefix) {
        Enumeration<Logger> currentLoggers = LogManager.getCurrentLoggers();
        List<Logger> ret = new ArrayList<Logger>();
        while (currentLoggers.hasMoreElements()) {
            Logger logger = currentLoggers.nextElement();
            if (logger.getName().startsWith(loggerNamePrefix)) {
                ret.add(logger);
            }
        }
        return ret;
    }

    /**
     * An unmatched prefix is only logged; the rule has no effect on loggers created later.
     */
    private void changeLogLevel(String loggerNamePrefix, Level level) {
        List<Logger> loggers = listSubLoggerInfo(loggerNamePrefix);
        if (CollectionUtils.isEmpty(loggers)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("No logger prefix name matches '" + loggerNamePrefix + "'");
            }
            return;
        }
        for (Logger logger : loggers) {
            changeLoggerLevel(logger, level);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A blank string leaves all levels untouched; nothing is reset.
        if (StringUtils.isBlank(logLevelConfiguration)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("logLevelSetting is blank will ingore.");
            }
            return;
        }
        // The commons-lang split drops empty tokens, so "a=DEBUG,,b=INFO" yields two settings.
        String[] logLevelSettings = StringUtils.split(logLevelConfiguration, LOG_SETTING_SPLIT);
        if (logLevelSettings == null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("logLevelConfiguration is not change rules set.");
            }
            return;
        }
        for (long i = 0, size = logLevelSettings.length; i < size; ++i) {
            String logLevelSetting = logLevelSettings[(int) i];
            if (StringUtils.isBlank(logLevelSetting)) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("logLevelSetting is blank will ingore.");
                }
                continue;
            }
            // Exactly two tokens are required: "a.b=DEBUG" passes, while "a.b" or "a=b=DEBUG" are
            // logged and skipped; since empty tokens are dropped, "a.b==DEBUG" is still accepted.
            String[] logLevel = StringUtils.split(logLevelSetting, LOG_LEVEL_SPLIT);
            if (logLevel != null && logLevel.length == 2) {
                // Name matching is case-insensitive; an unknown name returns the null default
                // instead of a fallback level, so that rule is skipped.
                Level level = Level.toLevel(logLevel[1], null);
                if (level == null) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("logLevelSetting level string is invalid '" + logLevelSetting + "'");
                    }
                } else {
                    changeLogLevel(logLevel[0], level);
                }
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("logLevelSetting is invalid '" + logLevelSetting + "'");
                }
            }
        }

    }

    @Override
    public void propertyChanagedCallback(List<ChangedConfigItem> list) {
        // A null or empty change list exits before anything is reapplied.
        if (CollectionUtils.isEmpty(list)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("propertyChanagedCallback ignore due to empty ChangedConfigItem list. ");
            }
            return;
        }
        // If several items carry the key, the last one wins; a null new value makes the following
        // apply a no-op.
        for (ChangedConfigItem changedConfigItem : list) {
            if (LOG_LEVEL_CONFIGURATION.equals(changedConfigItem.getKey())) {
                logLevelConfiguration = changedConfigItem.getNewValue();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Property change call back set '" + LOG_LEVEL_CONFIGURATION + "' property to '"
                            + logLevelConfiguration + "'");
                }
            }
        }
        // Rules are reapplied even when no item matched the key; exceptions are logged here so
        // they do not reach the caller.
        try {
            afterPropertiesSet();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

}
