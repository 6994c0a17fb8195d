/*
 * Looks up enum constants by int code, with an optional fallback constant instead of an exception.
 */
package com.branovex.drmtoday.util.enums;

public interface ValueEnum
{
  int getValue();

  static <T extends Enum<T> & ValueEnum> T byValue(Class<T> clazz, int value) throws IllegalArgumentException
  {
    return byValue(clazz, value, (T) null);
  }

  static <T extends Enum<T> & ValueEnum> T byValue(Class<T> clazz, int value, String defaultValueString) throws IllegalArgumentException
  {
    // valueOf runs first, so an unknown default name throws even if the code matches.
    return byValue(clazz, value, Enum.valueOf(clazz, defaultValueString));
  }

  static <T extends Enum<T> & ValueEnum> T byValue(Class<T> clazz, int value, T defaultValue) throws IllegalArgumentException
  {
    // First match in declaration order wins, so a duplicate code resolves to the earlier constant.
    for (T t : clazz.getEnumConstants())
    {
      if (t.getValue() == value)
      {
        return t;
      }
    }
    if (defaultValue != null)
    {
      return defaultValue;
    }
    throw new IllegalArgumentException("Invalid value " + value + " for enum class " + clazz.getName());
  }
}
