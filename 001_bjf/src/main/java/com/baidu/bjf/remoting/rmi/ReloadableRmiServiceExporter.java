/*
 * RMI service exporter that exports its service again when pushed configuration changes touch it.
 * changed stops the current export and clears the registry, applies each changed item through
 * setProperty, then calls prepare() so the service is bound with the new name, ports and registry
 * settings. A failure in any step is logged and the next step still runs.
 */
package com.baidu.bjf.remoting.rmi;

import com.baidu.bjf.config.AbstractConfiguationReloadable;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class ReloadableRmiServiceExporter extends SmartRmiServiceExporter implements ConfiguationReloadable {
    private static final Logger LOGGER = Logger.getLogger(ReloadableRmiServiceExporter.class);
    private static final String SERVICENAME = "serviceName";
    private static final String SERVICEPORT = "servicePort";
    private static final String REGISTRYHOST = "registryHost";
    private static final String REGISTRYPORT = "registryPort";
    private static final String ALWAYSCREATEREGISTRY = "alwaysCreateRegistry";
    private static final String REPLACEEXISTINGBINDING = "replaceExistingBinding";

    /**
     * 属性映射：本地配置key=>远端配置key.
     */
    private Map<String, String> mapping;

    /**
     * {@inheritDoc}.
     */
    @Override
    public void changed(final List<ChangedConfigItem> changedConfigItemList) {

        List<ChangedConfigItem> filteredList = AbstractConfiguationReloadable.getPropertyChanged(mapping,
                changedConfigItemList);
        if (CollectionUtils.isNotEmpty(filteredList)) {
            try {
                // The service is stopped before any property changes, so it is torn down under the
                // settings it was exported with. Clearing the registry makes prepare() obtain one
                // again from registryHost and registryPort.
                destroy();// stop service then change property
                setRegistry(null);
            } catch (final Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            for (ChangedConfigItem changedConfigItem : filteredList) {
                // A value that cannot be applied, such as a non-numeric port, is logged and the
                // property keeps its value, so the service is still exported again below.
                try {
                    setProperty(changedConfigItem.getKey(), changedConfigItem.getNewValue());
                } catch (final Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
            try {
                rePrepareService();
            } catch (final Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    protected void setProperty(final String propName, final String value) {
        if (SERVICENAME.equals(propName)) {
            setServiceName(value);
        } else if (SERVICEPORT.equals(propName)) {
            setServicePort(Integer.valueOf(value));
        } else if (REGISTRYPORT.equals(propName)) {
            setRegistryPort(Integer.valueOf(value));
        } else if (REGISTRYHOST.equals(propName)) {
            setRegistryHost(value);
        } else if (ALWAYSCREATEREGISTRY.equals(propName)) {
            // parseBoolean gives true only for "true" in any letter case; any other value,
            // including null, gives false.
            setAlwaysCreateRegistry(Boolean.parseBoolean(value));
        } else if (REPLACEEXISTINGBINDING.equals(propName)) {
            setReplaceExistingBinding(Boolean.parseBoolean(value));
        } else {
            // Unknown names are only logged at info level, yet they still cause the stop and
            // re-export in changed().
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("property '" + propName + "' is not support reload in ReloadableRmiServiceExporter");
            }
        }
    }

    /**
     * 重新注册服务 .
     * 
     * @throws Exception
     *             the exception
     */
    protected void rePrepareService() throws Exception {
        // Runs the exporter's setup step again, after destroy() and the property changes have been
        // applied.
        prepare();
    }

    /**
     * 设置属性映射：本地配置key=>远端配置key.
     * 
     * @param mapping
     *            the mapping to set
     */
    public void setPropertyMapping(final Map<String, String> mapping) {
        this.mapping = mapping;
    }
}
