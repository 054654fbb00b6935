package com.baidu.bjf.config;

import java.util.Collection;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;

/**
 * Configuration made of several configurations; a key is read from the first one that holds it.
 * 
 */
public class CompositeConfig extends CompositeConfiguration {

    /**
     * @param configurations the configurations, first asked first
     */
    public CompositeConfig(Collection<Configuration> configurations) {
        super(configurations);
    }
}
