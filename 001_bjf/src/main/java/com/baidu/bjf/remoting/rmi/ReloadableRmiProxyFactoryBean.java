/*
 * RMI client proxy factory that applies pushed configuration changes to its own properties at
 * runtime. changed narrows the incoming items using the property mapping and hands each one to
 * setProperty. Once all items are applied, it rebuilds the connection a single time if any applied
 * property needs it. SUPPORTED_RELOADABLE_PROPERTIES both lists the property names that can be
 * reloaded and tells, per name, whether a change requires that rebuild; only serviceUrl does.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.config.AbstractConfiguationReloadable;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * 具备运行期间属性reload能力的client端代理类工厂类
 * <p>
 * 响应配置变更推送，更新对应的属性值；仅serviceUrl更新时尝试重建连接
 *
 */
public class ReloadableRmiProxyFactoryBean extends MultiInterfacesRmiProxyFactoryBean
        implements ConfiguationReloadable {
    private static final String OP_TIMEOUT = "opTimeout";
    private static final String SERVICE_URL = "serviceUrl";
    private static final String LOOKUP_STUB_ON_STARTUP = "lookupStubOnStartup";
    private static final String CACHE_STUB = "cacheStub";
    private static final String REFRESH_STUB_ON_CONNECT_FAILURE = "refreshStubOnConnectFailure";
    private static final Map<String, Boolean> SUPPORTED_RELOADABLE_PROPERTIES;
    private static final Logger LOGGER;

    static {
        SUPPORTED_RELOADABLE_PROPERTIES = new HashMap<String, Boolean>();
        SUPPORTED_RELOADABLE_PROPERTIES.put(REFRESH_STUB_ON_CONNECT_FAILURE, false);
        SUPPORTED_RELOADABLE_PROPERTIES.put(CACHE_STUB, false);
        SUPPORTED_RELOADABLE_PROPERTIES.put(LOOKUP_STUB_ON_STARTUP, false);
        SUPPORTED_RELOADABLE_PROPERTIES.put(SERVICE_URL, true);
        SUPPORTED_RELOADABLE_PROPERTIES.put(OP_TIMEOUT, false);
        LOGGER = Logger.getLogger(ReloadableRmiProxyFactoryBean.class);
    }

    /**
     * 属性映射：本地配置key=>远端配置key.
     */
    private Map<String, String> mapping;

    protected Map<String, String> getMapping() {
        return mapping;
    }

    public void setPropertyMapping(final Map<String, String> mapping) {
        this.mapping = mapping;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void changed(final List<ChangedConfigItem> changedConfigItemList) {
        List<ChangedConfigItem> filteredList = AbstractConfiguationReloadable.getPropertyChanged(mapping,
                changedConfigItemList);
        if (CollectionUtils.isNotEmpty(filteredList)) {
            boolean toRefreshConnector = false;
            for (ChangedConfigItem changedConfigItem : filteredList) {
                String propName = changedConfigItem.getKey();

                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("ReloadableSmartRmiProxyFactoryBean do reload property '" + propName + "'");
                }

                // Each item is applied on its own. A failed item is logged, counts as needing no
                // refresh and does not stop the remaining items.
                boolean refreshConnector = false;
                try {
                    refreshConnector = setProperty(propName, changedConfigItem.getNewValue());
                } catch (final Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }

                if (refreshConnector) {
                    toRefreshConnector = true;
                }
            }
            // Items are collected first so the connection is rebuilt once, with every new value
            // already set. For example, cacheStub=true and a new serviceUrl in one push give a
            // single refresh, made after cacheStub is updated whatever the item order.
            if (toRefreshConnector) {
                try {
                    // This is called with no invocation, so a NullPointerException it raises is
                    // not logged, while any other failure is.
                    refreshAndRetry(null);
                } catch (final Throwable e) {
                    if (!(e instanceof java.lang.NullPointerException)) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    protected boolean setProperty(final String propName, final String value) {
        boolean refreshConnector = false;
        // A null lookup means the name is not reloadable; such items are logged at info level and
        // report no refresh.
        Boolean result = SUPPORTED_RELOADABLE_PROPERTIES.get(propName);
        if (result == null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("property '" + propName + "' is not support reload in ReloadableSmartRmiProxyFactoryBean");
            }
        } else {
            refreshConnector = result;
            if (REFRESH_STUB_ON_CONNECT_FAILURE.equals(propName)) {
                // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1"
                // set false.
                setRefreshStubOnConnectFailure(Boolean.valueOf(value));
            } else if (CACHE_STUB.equals(propName)) {
                setCacheStub(Boolean.valueOf(value));
            } else if (LOOKUP_STUB_ON_STARTUP.equals(propName)) {
                setLookupStubOnStartup(Boolean.valueOf(value));
            } else if (SERVICE_URL.equals(propName)) {
                setServiceUrl(value);
            } else if (OP_TIMEOUT.equals(propName)) {
                // A non-numeric value throws NumberFormatException; changed() logs it and goes on
                // with the remaining items.
                setOpTimeout(Integer.valueOf(value));
            }
        }
        return refreshConnector;
    }
}
