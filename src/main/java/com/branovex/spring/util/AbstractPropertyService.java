package com.branovex.spring.util;

import com.branovex.drmtoday.util.file.AbstractFileMonitorListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple abstract property service which provides some convenience methods
 */
public abstract class AbstractPropertyService extends AbstractFileMonitorListener implements PropertyService
{
  @Override
  public boolean hasProperty(final String propertyName)
  {
    // A property counts as present only when getProperty returns non-null, so subclasses signal
    // absence with null.
    return getProperty(propertyName) != null;
  }

  /**
   * @see #hasAllProperties(List)
   */
  @Override
  public boolean hasAllProperties(final String... propertyNames)
  {
    return hasAllProperties(Arrays.asList(propertyNames));
  }

  /**
   * Checks whether all given properties are configured.
   *
   * @param propertyNames
   * @return true if all properties exist, false otherwise or if propertyNames is null
   */
  @Override
  public boolean hasAllProperties(final List<String> propertyNames)
  {
    boolean allFound = true;
    // A null or empty list yields false here, not the vacuously true result.
    if (propertyNames != null && !propertyNames.isEmpty()) {
      for (String propertyName : propertyNames) {
        if (!hasProperty(propertyName)) {
          allFound = false;
          // The loop stops at the first missing name.
          break;
        }
      }
    } else {
      allFound = false;
    }
    return allFound;
  }

  /**
   * @see #hasAnyProperties(List)
   */
  @Override
  public boolean hasAnyProperties(final String... propertyNames)
  {
    return hasAnyProperties(Arrays.asList(propertyNames));
  }

  /**
   * Checks whether any of the given properties are configured.
   *
   * @param propertyNames
   * @return true if any of the given properties have a value attached
   */
  @Override
  public boolean hasAnyProperties(final List<String> propertyNames)
  {
    boolean someFound = false;
    // A null or empty list leaves the result false.
    if (propertyNames != null && !propertyNames.isEmpty()) {
      for (String propertyName : propertyNames) {
        if (hasProperty(propertyName)) {
          someFound = true;
          break;
        }
      }
    }
    return someFound;
  }

  /**
   * @see #getProperties(List)
   */
  @Override
  public Map<String, String> getProperties(final String... propertyNames)
  {
    return getProperties(Arrays.asList(propertyNames));
  }

  /**
   * Returns all properties for the given property names which are available. If no names are supplied or are found then an
   * empty map is returned, never null.
   *
   * @param propertyNames
   * @return
   */
  @Override
  public Map<String, String> getProperties(final List<String> propertyNames)
  {
    // Collections.emptyMap is immutable, so callers must not add to this result.
    if (propertyNames == null || propertyNames.isEmpty()) {
      return Collections.emptyMap();
    }

    // LinkedHashMap keeps the requested order. Repeated names collapse into one entry, and names
    // without a value are left out.
    final Map<String, String> propsFound = new LinkedHashMap<>();
    for (String propertyName : propertyNames) {
      final String value = getProperty(propertyName);
      if (value != null) {
        propsFound.put(propertyName, value);
      }
    }
    return propsFound;
  }

  /**
   * @see #getPropertiesOrThrow(List)
   */
  @Override
  public Map<String, String> getPropertiesOrThrow(final String... propertyNames)
  {
    return getPropertiesOrThrow(Arrays.asList(propertyNames));
  }

  /**
   * Returns a result map for the given properties. If a property does not exist or cannot be resolved then an
   * {@link IllegalArgumentException} is thrown
   *
   * @param propertyNames
   * @return
   */
  @Override
  public Map<String, String> getPropertiesOrThrow(final List<String> propertyNames)
  {
    // Empty input returns an empty map without throwing, even though nothing was checked.
    if (propertyNames == null || propertyNames.isEmpty()) {
      return Collections.emptyMap();
    }

    final Map<String, String> propsFound = new LinkedHashMap<>();
    for (String propertyName : propertyNames) {
      // This throws on the first unresolved name, so no partial map is ever returned.
      final String value = getPropertyOrThrow(propertyName);
      propsFound.put(propertyName, value);
    }
    return propsFound;
  }
}
