/*
 * Stand-in for the configuration centre client (outside code that cannot be had): an in-process
 * ConfigChangeManager. Changes are fired by the application itself through fireConfigItemsChanged
 * instead of being pushed by a configuration server.
 */
package com.baidu.cc.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process {@link ConfigChangeManager}: hands each fired list of changed items to every
 * registered callback, in registration order.
 */
public class LocalConfigChangeManager implements ConfigChangeManager {

    private final Map<String, ConfigItemChangeCallable> callables =
            new LinkedHashMap<String, ConfigItemChangeCallable>();

    public synchronized void addConfigItemChangeCallable(String name, ConfigItemChangeCallable callable) {
        callables.put(name, callable);
    }

    /**
     * Registers callbacks by name, e.g. from Spring XML.
     * 
     * @param configItemChangeCallables callbacks by name
     */
    public synchronized void setConfigItemChangeCallables(
            Map<String, ConfigItemChangeCallable> configItemChangeCallables) {
        callables.putAll(configItemChangeCallables);
    }

    /**
     * Delivers the changed items to every registered callback. An exception of a callback is
     * passed on to the caller and the later callbacks are not called.
     * 
     * @param changedConfigItemList the changed items
     */
    public void fireConfigItemsChanged(List<ChangedConfigItem> changedConfigItemList) {
        List<ConfigItemChangeCallable> targets;
        synchronized (this) {
            targets = new ArrayList<ConfigItemChangeCallable>(callables.values());
        }
        for (ConfigItemChangeCallable callable : targets) {
            callable.changed(changedConfigItemList);
        }
    }
}
