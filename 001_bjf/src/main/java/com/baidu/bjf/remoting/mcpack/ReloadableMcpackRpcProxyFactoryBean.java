/*
 * Proxy factory bean whose connection settings can be changed at runtime by configuration change
 * notifications. changed keeps only the items that the JSON-derived mapping selects, and
 * setProperty applies each item by name through the inherited setters. The parent's proxy
 * delegates back to this bean, so new values reach later calls without rebuilding the proxy.
 */
package com.baidu.bjf.remoting.mcpack;

import com.baidu.bjf.config.AbstractConfiguationReloadable;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class ReloadableMcpackRpcProxyFactoryBean
        extends MultiInterfacesMcpackRpcProxyFactoryBean implements ConfiguationReloadable {
    private static final Logger LOGGER = Logger.getLogger(ReloadableMcpackRpcProxyFactoryBean.class);

    /**
     * Exact, case-sensitive property names recognised by setProperty.
     */
    private static final String OP_TIMEOUT = "opTimeout";
    private static final String SERVICE_URL = "serviceUrl";
    private static final String CONNECTION_TIMEOUT = "connectionTimeout";
    private static final String SO_TIMEOUT = "soTimeout";
    private static final String ENABLE_MCPACK = "enableMcpack";
    private static final String AUTO_WRAPCLASS = "autoWrapClass";

    private Map<String, String> mapping;

    @Override
    public void changed(List<ChangedConfigItem> changedConfigItemList) {
        // Items are kept only where getPropertyChanged matches them against mapping; each kept
        // item's key is then used as the property name.
        List<ChangedConfigItem> filteredList = AbstractConfiguationReloadable.getPropertyChanged(mapping,
                changedConfigItemList);
        if (CollectionUtils.isNotEmpty(filteredList)) {
            for (ChangedConfigItem changedConfigItem : filteredList) {
                String propName = changedConfigItem.getKey();
                if (LOGGER.isInfoEnabled()) {
                   LOGGER.info("ReloadableMcpackRpcProxyFactoryBean do reload property '" + propName + "'");
                }
                // Items are applied in list order, so an exception from one leaves the later ones
                // unapplied.
                setProperty(propName, changedConfigItem.getNewValue());
            }
        }
    }

    protected void setProperty(String propName, String value) {
        // Non-numeric integer values throw NumberFormatException, and boolean values other than
        // "true" in any case become false. Values bypass the checks made at creation, and
        // serviceUrl is not placeholder-resolved. Names that match none of the six are logged and
        // ignored.
        if (OP_TIMEOUT.equals(propName)) {
            setOpTimeOut(Integer.valueOf(value));
        } else if (CONNECTION_TIMEOUT.equals(propName)) {
            setConnectionTimeout(Integer.valueOf(value));
        } else if (SO_TIMEOUT.equals(propName)) {
            setSoTimeout(Integer.valueOf(value));
        } else if (SERVICE_URL.equals(propName)) {
            setServiceUrl(value);
        } else if (ENABLE_MCPACK.equals(propName)) {
            setEnableMcpack(Boolean.valueOf(value));
        } else if (AUTO_WRAPCLASS.equals(propName)) {
            setAutoWrapClass(Boolean.valueOf(value));
        } else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("property '" + propName
                        + "' is not support reload in ReloadableMcpackRpcProxyFactoryBean");
            }
        }
    }

    public void setPropertyMapping(Map<String, String> mapping) {
        this.mapping = mapping;
    }

}
