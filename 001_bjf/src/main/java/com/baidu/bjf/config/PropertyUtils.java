package com.baidu.bjf.config;

import com.baidu.cc.interfaces.ChangedConfigItem;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.util.ReflectionUtils;

/**
 * Sets changed configuration items on beans.
 * 
 */
public final class PropertyUtils {

    private static final Logger LOGGER = Logger.getLogger(PropertyUtils.class);

    private PropertyUtils() {
    }

    /**
     * Sets each item's new value through the setter that the class declares or inherits for the
     * item's key, converted from String to the setter's parameter type. Items without a setter are
     * logged and skipped; a value that does not convert throws.
     * 
     * @param changedConfigItemList items keyed by property name
     * @param clazz the class whose setters are used
     * @param target the object to set the values on
     */
    public static void setPropertiesByReflection(List<ChangedConfigItem> changedConfigItemList, Class clazz,
            Object target) {
        SimpleTypeConverter converter = new SimpleTypeConverter();
        for (ChangedConfigItem changedConfigItem : changedConfigItemList) {
            PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(clazz, changedConfigItem.getKey());
            Method writeMethod = pd == null ? null : pd.getWriteMethod();
            if (writeMethod == null) {
                LOGGER.info("property '" + changedConfigItem.getKey() + "' has no setter in " + clazz.getName());
                continue;
            }
            Object value = converter.convertIfNecessary(changedConfigItem.getNewValue(),
                    writeMethod.getParameterTypes()[0]);
            ReflectionUtils.makeAccessible(writeMethod);
            ReflectionUtils.invokeMethod(writeMethod, target, new Object[] {value});
        }
    }
}
