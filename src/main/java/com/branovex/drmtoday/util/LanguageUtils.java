package com.branovex.drmtoday.util;

import java.util.Collection;

public final class LanguageUtils {

    private LanguageUtils() {
        // Prevent instantiation.
    }

    /**
     * Unchecked cast of the given object to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T> T coerce(Object object) {
        return (T) object;
    }

    public static <T> void addIfNotNull(Collection<T> collection, T element) {
        if (element != null) {
            collection.add(element);
        }
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
