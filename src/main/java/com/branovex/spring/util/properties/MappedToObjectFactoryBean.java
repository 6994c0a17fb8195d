/*
 * Converts each inner map of a map of maps, such as the output of
 * FirstPropertyLayerMappingConverter, into an object with the configured converter, keeping the
 * outer keys. Not a singleton, so every getObject call converts all entries again and returns a
 * new map.
 */
package com.branovex.spring.util.properties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Generic FactoryBean which takes a map of properties maps and creates a map with generics from it.
 */
public class MappedToObjectFactoryBean<T> implements FactoryBean<Map<String, T>> {
    private Map<String, Map<String, String>> mappedProperties;
    private PropertiesToObjectConverter<T> propertiesToObjectConverter;

    @Required
    public void setMappedProperties(Map<String, Map<String, String>> mappedProperties) {
        this.mappedProperties = mappedProperties;
    }

    @Required
    public void setPropertiesToObjectConverter(PropertiesToObjectConverter<T> propertiesToObjectConverter) {
        this.propertiesToObjectConverter = propertiesToObjectConverter;
    }

    @Override
    public Map<String, T> getObject() throws Exception {
        // A LinkedHashMap, so the result follows the iteration order of mappedProperties; a
        // converter exception stops the loop and propagates.
        Map<String,T> ret = new LinkedHashMap<String,T>();
        for (Map.Entry<String, Map<String, String>> mappedPropertiesEntry : mappedProperties.entrySet()) {
            String key = mappedPropertiesEntry.getKey();
            Map<String, String> properties = mappedPropertiesEntry.getValue();
            ret.put(key, propertiesToObjectConverter.convert(properties));
        }

        return ret;
    }

    @Override
    public Class<?> getObjectType() {
        return Map.class;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

}
