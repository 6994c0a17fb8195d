package com.branovex.spring.util.properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic Converter.
 * <p/>
 * Maps all properties to maps that have the properties grouped by the first layer words. For example all keys that start with productA will be
 * in the map with key productA.
 */
public class FirstPropertyLayerMappingConverter implements PropertiesToObjectConverter<Map<String, Map<String, String>>> {
    /**
     * Splits at the first dot, so "productA.limit.max" becomes group "productA" with key
     * "limit.max".
     */
    private static final Pattern keyPattern = Pattern.compile("([^\\.]+)\\.(.+)");

    @Override
    public Map<String, Map<String, String>> convert(Map<String, String> properties) throws PropertiesToObjectConverterException {
        // LinkedHashMap keeps groups and inner keys in the order the input map is iterated.
        Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();

        for (Map.Entry<String, String> propertiesEntry : properties.entrySet()) {
            String key = propertiesEntry.getKey();
            Matcher matcher = keyPattern.matcher(key);
            if (!matcher.matches()) {
                // A key with no dot, or with nothing before the first dot or after it, aborts the
                // whole conversion.
                throw new PropertiesToObjectConverterException("Key " + key + " doesn't match patter " + keyPattern);
            }
            String keyMapPart = matcher.group(1);
            String newKey = matcher.group(2);

            Map<String, String> mappedProperties = map.get(keyMapPart);
            if (mappedProperties == null) {
                mappedProperties = new LinkedHashMap<String, String>();
                map.put(keyMapPart, mappedProperties);
            }
            mappedProperties.put(newKey, propertiesEntry.getValue());
        }

        return map;
    }
}
