package com.baidu.bjf.config;

import com.baidu.cc.interfaces.ConfigItemChangeCallable;

import java.util.Map;

/**
 * Object whose properties are reloaded when configuration items change. It is registered with a
 * ConfigChangeManager, which calls {@link #changed(java.util.List)} with the changed items.
 * 
 */
public interface ConfiguationReloadable extends ConfigItemChangeCallable {

    /**
     * Sets the property mapping: local property name =&gt; remote configuration key.
     * 
     * @param mapping the mapping
     */
    void setPropertyMapping(Map<String, String> mapping);
}
