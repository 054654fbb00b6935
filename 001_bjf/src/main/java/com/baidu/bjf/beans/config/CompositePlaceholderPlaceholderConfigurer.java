/*
 * Placeholder configurer that resolves each key from the composite configuration first. It falls
 * back to Spring's standard properties and system-property lookup when that configuration is
 * unavailable or has no value for the key. Values found in the composite configuration are cached
 * by key for the life of the configurer.
 */
package com.baidu.bjf.beans.config;

import com.baidu.bjf.config.CompositeConfig;
import com.baidu.bjf.config.CompositeConfigFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * PlaceholderConfigurerSupport for key placeholder to resolve property
 * based on CompositeConfiguration
 * 
 *
 */
public class CompositePlaceholderPlaceholderConfigurer extends
        PropertyPlaceholderConfigurer {
    
    private CompositeConfigFactory compositeConfigFactory;
    
    /**
     * Holds only non-null values, so a key absent from the composite configuration is looked up
     * again on every resolution; cached values are never refreshed.
     */
    private Map<String, String> cachedPlaceholders = new HashMap<String, String>(200);
    
    private static final Logger LOGGER = Logger.getLogger(CompositePlaceholderPlaceholderConfigurer.class);
    
    @Override
    protected String resolvePlaceholder(String placeholder, Properties props,
            int systemPropertiesMode) {
        CompositeConfig config = compositeConfigFactory.getCompositeConfiguration();
        // compositeConfigFactory must be set before resolution starts; a factory that returns null
        // only produces a warning, and the superclass resolves the key.
        if(config == null) {
            LOGGER.warn("CompositeConfigFactory is not initialized correctly");
        } else {
            if(cachedPlaceholders.containsKey(placeholder)) {
                return cachedPlaceholders.get(placeholder);
            }
            String value = config.getString(placeholder, null);
            if (value != null) {
                cachedPlaceholders.put(placeholder, value);
                return value;
            }
        }
        return super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
        
    }

    protected CompositeConfigFactory getCompositeConfigFactory() {
        return compositeConfigFactory;
    }

    public void setCompositeConfigFactory(CompositeConfigFactory compositeConfigFactory) {
        this.compositeConfigFactory = compositeConfigFactory;
    }

}
