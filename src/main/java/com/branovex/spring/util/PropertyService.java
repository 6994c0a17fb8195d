package com.branovex.spring.util;

import java.util.List;
import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Property service which allows you to manage an arbitrary number of properties attached to a context (File, class, etc.).
 *
 */
public interface PropertyService extends PropertyPlaceholderHelper.PlaceholderResolver
{
  /**
   * These delimiters match PropertyHelper, so names it extracts are the names resolved here.
   * Because the interface extends PlaceholderResolver, an implementation can be handed straight to
   * PropertyPlaceholderHelper.replacePlaceholders, as PropertyServiceSingleSource does with
   * itself. Implementations report a missing property from getProperty as null, and hasProperty
   * and the bulk lookups in AbstractPropertyService depend on that.
   */
  String PROP_START  = "${";
  /**
   * A placeholder name runs from the start delimiter to this closing one, for example db.url
   * inside ${db.url}.
   */
  String PROP_END    = "}";

  /**
   * Returns true if a property exists within the backing context for the given name.
   * @param propertyName the property name, never null
   * @return
   */
  boolean hasProperty(final String propertyName);

  /**
   * @see #hasAllProperties(List)
   * @return
   */
  boolean hasAllProperties(final String... propertyNames);
  /**
   * Returns true if all the passed properties exist within the backing context. If propertyNames is '', null or contains any invalid names
   * then this method returns false.
   * @param propertyNames non-null list of properties to check
   * @return true if all properties could be found, false otherwise
   */
  boolean hasAllProperties(final List<String> propertyNames);

  /**
   * @see #hasAnyProperties(List)
   * @return
   */
  boolean hasAnyProperties(final String... propertyNames);
  /**
   * Returns true if any of the passed properties exist within the backing context. If propertyNames is '', null or contains no valid names
   * then this method returns false.
   * @param propertyNames non-null list of properties to check
   * @return true if any properties could be found, false otherwise
   */
  boolean hasAnyProperties(final List<String> propertyNames);

  /**
   * Returns the property identified by 'propertyName' or null if the property does not exist
   *
   * @param propertyName the property to check, never null
   * @return
   */
  String getProperty(final String propertyName);

  /**
   * Return the property identified by 'propertyName'
   *
   * @param propertyName the property to check, never null
   * @return the property value
   * @throws java.lang.IllegalArgumentException if the property does not exist
   */
  String getPropertyOrThrow(final String propertyName) throws IllegalArgumentException;

  /**
   * @see #getProperties(List)
   * @return
   */
  Map<String, String> getProperties(final String... propertyNames);
  /**
   * Returns all properties for the passed property names which are available. If no names are supplied or are found then an
   * empty map is returned, never null.
   *
   * @param propertyNames the list of properties to resolve, could be empty or null
   * @return
   */
  Map<String, String> getProperties(final List<String> propertyNames);

  /**
   * @see #getPropertiesOrThrow(List)
   * @return
   */
  Map<String, String> getPropertiesOrThrow(final String... propertyNames);
  /**
   * Returns a result map for the given properties. If a property does not exist or cannot be resolved and this method throws an
   * {@link IllegalArgumentException}
   *
   * @param propertyNames the list of properties to resolve, could be empty or null
   * @return
   * @throws IllegalArgumentException if a required properties cannot be resolved
   */
  Map<String, String> getPropertiesOrThrow(final List<String> propertyNames);

  /**
   * Checks the given string for any property placeholders in the format {@code ${property}} and resolves these
   * against this property service. If a property is not found then an {@link IllegalArgumentException} is thrown.
   *
   * @param value the string to check for placeholders, may be null
   * @return the string with any property placeholders replaced
   * @throws IllegalArgumentException if a property does not exist
   */
  String replacePropertyPlaceholders(final String value);
}
