/*
 * Stand-in for the configuration centre client's ChangedConfigItem (outside code that cannot be
 * had): one configuration key whose value has changed, with its new value.
 */
package com.baidu.cc.interfaces;

/**
 * One changed configuration item: its key and its new value.
 */
public class ChangedConfigItem {

    private final String key;

    private final String newValue;

    /**
     * @param key the configuration key
     * @param newValue the value the key has now
     */
    public ChangedConfigItem(String key, String newValue) {
        this.key = key;
        this.newValue = newValue;
    }

    public String getKey() {
        return key;
    }

    public String getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return key + "=" + newValue;
    }
}
