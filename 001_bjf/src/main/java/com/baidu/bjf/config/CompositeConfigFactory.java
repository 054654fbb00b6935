package com.baidu.bjf.config;

import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Holds the {@link CompositeConfig} built from the configured configurations, e.g. commons
 * configuration's PropertiesConfiguration or SystemConfiguration beans.
 * 
 */
public class CompositeConfigFactory {

    private CompositeConfig compositeConfig;

    /**
     * @param configurations the configurations of the composite, first asked first
     */
    public synchronized void setConfigurations(List<Configuration> configurations) {
        this.compositeConfig = configurations == null ? null : new CompositeConfig(configurations);
    }

    /**
     * @return the composite configuration, or null while no configurations are set
     */
    public synchronized CompositeConfig getCompositeConfiguration() {
        return compositeConfig;
    }
}
