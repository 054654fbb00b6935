package com.baidu.bjf.config;

import java.util.Properties;

/**
 * Replaces "${key}" placeholders in text by the values of the given properties.
 * 
 */
public class PlaceholderResolver {

    private static final String PLACEHOLDER_PREFIX = "${";

    private static final String PLACEHOLDER_SUFFIX = "}";

    private final Properties properties;

    /**
     * @param properties the placeholder values
     */
    public PlaceholderResolver(Properties properties) {
        this.properties = properties == null ? new Properties() : properties;
    }

    /**
     * Replaces each "${key}" whose key the properties hold; other placeholders stay as they are.
     * Replaced values are not parsed again.
     * 
     * @param text the text; may be null
     * @return the text with placeholders replaced, or null for null
     */
    public String doParse(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start = text.indexOf(PLACEHOLDER_PREFIX);
        while (start != -1) {
            int end = text.indexOf(PLACEHOLDER_SUFFIX, start + PLACEHOLDER_PREFIX.length());
            if (end == -1) {
                break;
            }
            String key = text.substring(start + PLACEHOLDER_PREFIX.length(), end);
            String value = properties.getProperty(key);
            result.append(text, from, start);
            result.append(value == null ? text.substring(start, end + PLACEHOLDER_SUFFIX.length()) : value);
            from = end + PLACEHOLDER_SUFFIX.length();
            start = text.indexOf(PLACEHOLDER_PREFIX, from);
        }
        result.append(text.substring(from));
        return result.toString();
    }
}
