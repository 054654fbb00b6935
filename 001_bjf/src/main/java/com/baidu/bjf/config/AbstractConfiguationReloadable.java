package com.baidu.bjf.config;

import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of reloadable objects: the changed items that the property mapping names are handed to
 * {@link #propertyChanagedCallback(List)} under the local property names.
 * 
 */
public abstract class AbstractConfiguationReloadable implements ConfiguationReloadable {

    /**
     * 属性映射：本地配置key=>远端配置key.
     */
    private Map<String, String> propertyMapping;

    public void setPropertyMapping(Map<String, String> propertyMapping) {
        this.propertyMapping = propertyMapping;
    }

    public void changed(List<ChangedConfigItem> changedConfigItemList) {
        propertyChanagedCallback(getPropertyChanged(propertyMapping, changedConfigItemList));
    }

    /**
     * Called with the changed items the mapping names, keyed by local property name; the list may
     * be empty.
     * 
     * @param list the changed items
     */
    public abstract void propertyChanagedCallback(List<ChangedConfigItem> list);

    /**
     * Keeps the changed items whose key is a remote key of the mapping, each under its local
     * property name. A remote key mapped from several local names gives one item per name.
     * 
     * @param mapping local property name =&gt; remote configuration key; null maps nothing
     * @param changedConfigItemList the changed items; null is taken as empty
     * @return the mapped items, never null
     */
    public static List<ChangedConfigItem> getPropertyChanged(Map<String, String> mapping,
            List<ChangedConfigItem> changedConfigItemList) {
        List<ChangedConfigItem> result = new ArrayList<ChangedConfigItem>();
        if (mapping == null || changedConfigItemList == null) {
            return result;
        }
        for (ChangedConfigItem changedConfigItem : changedConfigItemList) {
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(changedConfigItem.getKey())) {
                    result.add(new ChangedConfigItem(entry.getKey(), changedConfigItem.getNewValue()));
                }
            }
        }
        return result;
    }
}
