package com.baidu.bjf.config;

import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Holds the {@link CompositeConfig} built from the configured configurations, e.g. commons
 * configuration's PropertiesConfiguration or SystemConfiguration beans.
 * 
 */
public class CompositeConfigFactory {

    private List<Configuration> configurations;

    private CompositeConfig compositeConfig;

    /**
     * @param configurations the configurations of the composite, first asked first
     */
    public synchronized void setConfigurations(List<Configuration> configurations) {
        this.configurations = configurations;
        this.compositeConfig = null;
    }

    /**
     * @return the composite configuration, or null while no configurations are set
     */
    public synchronized CompositeConfig getCompositeConfiguration() {
        if (compositeConfig == null && configurations != null) {
            compositeConfig = new CompositeConfig(configurations);
        }
        return compositeConfig;
    }
}
