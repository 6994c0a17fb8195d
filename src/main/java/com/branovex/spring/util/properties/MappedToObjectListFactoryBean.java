/*
 * Converts each inner map of a map of maps into an object with the configured converter and
 * returns the objects as a list, dropping the outer keys. Not a singleton, so each getObject call
 * converts again and returns a new list.
 */
package com.branovex.spring.util.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Generic FactoryBean which takes a map of properties maps and creates a list with generics from it.
 */
public class MappedToObjectListFactoryBean<T> implements FactoryBean<List<T>> {
    private Map<String, Map<String, String>> mappedProperties;
    private PropertiesToObjectConverter<T> propertiesToObjectConverter;
    /**
     * When true, an empty result is an error rather than an empty list.
     */
    private boolean requireOne = false;

    @Required
    public void setMappedProperties(Map<String, Map<String, String>> mappedProperties) {
        this.mappedProperties = mappedProperties;
    }

    @Required
    public void setPropertiesToObjectConverter(PropertiesToObjectConverter<T> propertiesToObjectConverter) {
        this.propertiesToObjectConverter = propertiesToObjectConverter;
    }

    public void setRequireOne(boolean requireOne) {
        this.requireOne = requireOne;
    }

    @Override
    public List<T> getObject() throws Exception {
        // The list follows the iteration order of mappedProperties.
        List<T> ret = new ArrayList<T>();
        for (Map.Entry<String, Map<String, String>> mappedPropertiesEntry : mappedProperties.entrySet()) {
            Map<String, String> properties = mappedPropertiesEntry.getValue();
            ret.add(propertiesToObjectConverter.convert(properties));
        }

        // Checked after conversion, so with requireOne set an empty mappedProperties map throws
        // IllegalStateException.
        if (requireOne && ret.isEmpty()) {
            throw new IllegalStateException("no configuration found but at least one was required");
        }

        return ret;
    }

    @Override
    public Class<?> getObjectType() {
        return List.class;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

}
