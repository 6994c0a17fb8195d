/*
 * Combines several property services into one. A lookup asks every source in the order they were
 * added, and a later source that has the name overrides an earlier one. Sources are either
 * existing services or property files, which are wrapped here as watched single-source services.
 * Placeholder replacement gathers all names first, then either replaces them all or fails with the
 * full list of missing names.
 */
package com.branovex.spring.util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.PropertyPlaceholderHelper;

public class PropertyServiceMultiSource extends AbstractPropertyService implements DisposableBean
{
  private final static Logger LOGGER = LoggerFactory.getLogger(AbstractPropertyService.class);
  /**
   * Holds every source in the order the setters added them, and that order decides precedence.
   * Both setters append, so repeated calls accumulate sources rather than replace them.
   */
  private final List<PropertyService> propertyServices = new ArrayList<>();
  /**
   * Holds the subset of sources built here from files, kept so destroy can stop their file
   * monitors.
   */
  private final List<PropertyServiceSingleSource> filePropertyServices = new ArrayList<>();

  public void setPropertyServices(final List<PropertyService> propertyServices)
  {
    Validate.notEmpty(propertyServices, "propertyServices is empty!");
    this.propertyServices.addAll(propertyServices);
  }

  public void setPropertyFiles(final List<File> files) throws Exception
  {
    Validate.notEmpty(files, "files is empty!");
    for (File file : files) {
      // The null prefix becomes "", and the constructor throws IllegalArgumentException if the
      // file does not exist. Files added earlier in the same call stay registered.
      final PropertyServiceSingleSource propertyService = new PropertyServiceSingleSource(file, true);
      this.filePropertyServices.add(propertyService);
      this.propertyServices.add(propertyService);
    }
  }

  public void setPropertyFiles(final LinkedHashMap<String, File> files) throws Exception
  {
    Validate.notEmpty(files, "files is empty!");
    for (Map.Entry<String, File> fileWithPrefix : files.entrySet()) {
      // The map key is the prefix put before every name looked up in that file. LinkedHashMap
      // keeps insertion order, so later entries take precedence.
      final PropertyServiceSingleSource propertyService = new PropertyServiceSingleSource(fileWithPrefix.getKey(), fileWithPrefix.getValue(), true);
      this.filePropertyServices.add(propertyService);
      this.propertyServices.add(propertyService);
    }
  }

  /**
   * Stops the services created from files; those handed in are destroyed by their own container.
   */
  @Override
  public void destroy() throws Exception
  {
    for (PropertyServiceSingleSource propertyService : this.filePropertyServices) {
      propertyService.destroy();
    }
  }

  @Override
  public String resolvePlaceholder(final String placeholderName)
  {
    return getProperty(placeholderName);
  }

  @Override
  public String getProperty(final String propertyName)
  {
    String propValue = null;
    // The loop does not stop at the first hit, so if sources A and B both define x, B's value is
    // returned. Each source is asked twice, once to check and once to read.
    for (PropertyService propertyService : this.propertyServices) {
      if (propertyService.hasProperty(propertyName)) {
        propValue = propertyService.getProperty(propertyName);
      } else {
        LOGGER.trace("Could not find property '{}' in service {}", propertyName, propertyService);
      }
    }
    return propValue;
  }

  @Override
  public String getPropertyOrThrow(final String propertyName) throws IllegalArgumentException
  {
    final String propValue = getProperty(propertyName);
    // Validate.notNull throws IllegalArgumentException, which matches the interface contract for a
    // missing property.
    Validate.notNull(propValue, "Property '" + propertyName + "' is not configured!");
    return propValue;
  }

  @Override
  public String replacePropertyPlaceholders(final String value)
  {
    String found = value;
    if (value != null) {
      final List<String> placeHolders = PropertyHelper.extractPropertyPlaceholders(value);
      if (!placeHolders.isEmpty()) {
        final Map<String, String> properties = getProperties(placeHolders);
        // The placeholders are distinct and getProperties adds only found names, so equal sizes
        // mean every placeholder resolved. With [a, b] and only a found, the sizes are 2 and 1,
        // and the else branch reports [b].
        if (placeHolders.size() == properties.size()) {
          //noinspection ConstantConditions
          final Properties props = new Properties();
          props.putAll(properties);
          // A fresh helper substitutes from the already-resolved values, so no source is consulted
          // again during replacement.
          found = new PropertyPlaceholderHelper(PROP_START, PROP_END).replacePlaceholders(value, props);
        } else {
          final List<String> missingPlaceholders = new ArrayList<>();
          for (String placeHolder : placeHolders) {
            if (!properties.containsKey(placeHolder)) {
              missingPlaceholders.add(placeHolder);
            }
          }
          LOGGER.error("Not all properties could be resolved, missing: {}", missingPlaceholders);
          throw new IllegalArgumentException("Not all properties could be resolved, missing: " + missingPlaceholders);
        }
      }
    } else {
      found = value;
    }
    return found;
  }
}
