/*
 * Null-tolerant emptiness checks for collections. Null counts as empty, so hasElements(null) is
 * false.
 */
package com.branovex.drmtoday.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
        // Prevent instantiation.
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasElements(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
