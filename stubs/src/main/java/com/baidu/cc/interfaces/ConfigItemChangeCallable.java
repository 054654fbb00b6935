/*
 * Stand-in for the configuration centre client's change callback (outside code that cannot be
 * had): what a ConfigChangeManager calls when configuration items change.
 */
package com.baidu.cc.interfaces;

import java.util.List;

/**
 * Callback registered with a {@link ConfigChangeManager}.
 */
public interface ConfigItemChangeCallable {

    /**
     * Called with the items that have changed.
     * 
     * @param changedConfigItemList the changed items
     */
    void changed(List<ChangedConfigItem> changedConfigItemList);
}
