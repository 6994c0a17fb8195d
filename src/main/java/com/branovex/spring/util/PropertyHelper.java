/*
 * Lists the distinct placeholder names found in a string. It runs Spring's placeholder parser with
 * a resolver that records each name and resolves none of them.
 */
package com.branovex.spring.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.springframework.util.PropertyPlaceholderHelper;

public final class PropertyHelper
{
  public static final String PROP_START = "${";
  public static final String PROP_END = "}";

  private static final PropertyPlaceholderHelper PLACEHOLDER_HELPER = new PropertyPlaceholderHelper(PROP_START, PROP_END);

  //private constructor for util classes
  private PropertyHelper()
  {
  }

  public static List<String> extractPropertyPlaceholders(final String value)
  {
    Validate.notNull(value, "value is null!");
    final PropertyCollector propertyCollector = new PropertyCollector();
    // The returned string is discarded; the call is made only for its callbacks into the
    // collector. The two-argument helper ignores unresolvable placeholders, so the nulls do not
    // throw.
    PLACEHOLDER_HELPER.replacePlaceholders(value, propertyCollector);
    return propertyCollector.getCollectedProps();
  }

  private static class PropertyCollector implements PropertyPlaceholderHelper.PlaceholderResolver
  {
    private final List<String> props = new ArrayList<>(3);

    @Override
    public String resolvePlaceholder(String placeholderName)
    {
      // Blank names are skipped and repeats are kept once, in first-seen order, so "${a} ${b}
      // ${a}" yields [a, b].
      if (placeholderName != null && !placeholderName.trim().isEmpty() && !props.contains(placeholderName)) {
        props.add(placeholderName);
      }
      return null;
    }

    public List<String> getCollectedProps()
    {
      return props;
    }
  }
}
