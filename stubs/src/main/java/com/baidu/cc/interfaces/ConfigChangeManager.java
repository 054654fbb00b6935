/*
 * Stand-in for the configuration centre client's ConfigChangeManager (outside code that cannot be
 * had): where callbacks register to hear of configuration changes. LocalConfigChangeManager is an
 * in-process implementation.
 */
package com.baidu.cc.interfaces;

/**
 * Keeps named callbacks that are told of configuration changes.
 */
public interface ConfigChangeManager {

    /**
     * Registers a callback under a name; a later callback of the same name replaces it.
     * 
     * @param name the callback's name
     * @param callable the callback
     */
    void addConfigItemChangeCallable(String name, ConfigItemChangeCallable callable);
}
