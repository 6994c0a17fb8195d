package com.branovex.spring.util.properties;

import java.util.Map;

/**
 * Interface for converters from a set of properties to an object.
 */
public interface PropertiesToObjectConverter<T> {
    /**
     * Receives a flat key-to-value map and reports failures through the checked exception.
     */
    T convert(Map<String, String> properties) throws PropertiesToObjectConverterException;
}
