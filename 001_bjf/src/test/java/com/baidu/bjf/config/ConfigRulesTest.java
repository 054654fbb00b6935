/*
 * Unit tests for three configuration helpers: mapping changed config items onto bean property
 * names, applying string values to a bean through its setters by reflection, and resolving ${...}
 * placeholders from Properties.
 */
package com.baidu.bjf.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class ConfigRulesTest {

    /**
     * The setters take int and boolean, so each incoming string must be converted. The test reads
     * the private fields directly, which the enclosing class is allowed to do.
     */
    public static class Client {
        private int timeout;
        private boolean enabled;

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Test
    public void changedItemsAreHandedBackUnderEveryMappedPropertyName() {
        // The LinkedHashMap fixes the output order. Two properties share one key, so a single
        // change yields two items, while "other" has no mapping and remote.url did not change.
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put("connectTimeout", "remote.timeout");
        mapping.put("readTimeout", "remote.timeout");
        mapping.put("url", "remote.url");
        List<ChangedConfigItem> items = AbstractConfiguationReloadable.getPropertyChanged(mapping, Arrays.asList(
                new ChangedConfigItem("remote.timeout", "30"), new ChangedConfigItem("other", "x")));
        assertEquals("[connectTimeout=30, readTimeout=30]", items.toString());
        // A null mapping gives an empty list rather than an exception.
        assertTrue(AbstractConfiguationReloadable.getPropertyChanged(null, items).isEmpty());
    }

    @Test
    public void newValuesAreConvertedToTheSetterTypes() {
        Client client = new Client();
        // "missing" has no setter and is skipped, and the items after it are still applied.
        PropertyUtils.setPropertiesByReflection(Arrays.asList(new ChangedConfigItem("timeout", "250"),
                new ChangedConfigItem("missing", "x"), new ChangedConfigItem("enabled", "true")), Client.class, client);
        assertEquals(250, client.timeout);
        assertTrue(client.enabled);
    }

    @Test
    public void unknownAndUnclosedPlaceholdersStay() {
        Properties properties = new Properties();
        properties.setProperty("host", "h1");
        PlaceholderResolver resolver = new PlaceholderResolver(properties);
        // ${host} resolves to h1, ${port} has no value, and the final ${host has no closing brace,
        // so those last two stay as written.
        assertEquals("h1:${port}/${host", resolver.doParse("${host}:${port}/${host"));
        assertNull(resolver.doParse(null));
    }
}
