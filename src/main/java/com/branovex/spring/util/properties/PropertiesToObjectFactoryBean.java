/*
 * Passes a configured properties map to a converter and exposes the converted object as a bean.
 * Not a singleton, so each getObject call converts again, and the declared type is just Object.
 */
package com.branovex.spring.util.properties;

import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Generic FactoryBean to make an object out of its properties.
 */
public class PropertiesToObjectFactoryBean implements FactoryBean {
    private Map<String,String> properties;
    private PropertiesToObjectConverter propertiesToObjectConverter;

    @Required
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Required
    public void setPropertiesToObjectConverter(PropertiesToObjectConverter propertiesToObjectConverter) {
        this.propertiesToObjectConverter = propertiesToObjectConverter;
    }

    @Override
    public Object getObject() throws Exception {
        // A PropertiesToObjectConverterException from the converter propagates to the caller.
        return propertiesToObjectConverter.convert(properties);
    }

    @Override
    public Class<?> getObjectType() {
        return Object.class;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

}
