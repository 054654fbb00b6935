package com.baidu.bjf.beans.config;

import com.baidu.bjf.config.PlaceholderResolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.OrderComparator;
import org.springframework.core.io.support.PropertiesLoaderSupport;
import org.springframework.util.ReflectionUtils;

/**
 * Gives code outside bean definitions, such as annotation values, the placeholder values of the
 * context's property placeholder configurers.
 * 
 */
public final class PropertyPlaceholderConfigurerTool {

    private static final Method MERGE_PROPERTIES = ReflectionUtils.findMethod(PropertiesLoaderSupport.class,
            "mergeProperties");

    static {
        ReflectionUtils.makeAccessible(MERGE_PROPERTIES);
    }

    private PropertyPlaceholderConfigurerTool() {
    }

    /**
     * Merges the properties of all PropertyPlaceholderConfigurer beans (locations, local
     * properties). As when the configurers resolve placeholders, the configurer that comes first
     * in their order wins for a key that several hold.
     * 
     * @param beanFactory the context's bean factory
     * @return the merged properties
     */
    public static Properties getRegisteredPropertyResourceConfigurer(ConfigurableListableBeanFactory beanFactory) {
        Map beans = beanFactory.getBeansOfType(PropertyPlaceholderConfigurer.class);
        List configurers = new ArrayList(beans.values());
        Collections.sort(configurers, new OrderComparator());
        Properties result = new Properties();
        for (int i = configurers.size() - 1; i >= 0; i--) {
            result.putAll((Properties) ReflectionUtils.invokeMethod(MERGE_PROPERTIES, configurers.get(i)));
        }
        return result;
    }

    /**
     * @param properties the placeholder values
     * @return a resolver of "${key}" placeholders over the properties
     */
    public static PlaceholderResolver createPlaceholderParser(Properties properties) {
        return new PlaceholderResolver(properties);
    }
}
