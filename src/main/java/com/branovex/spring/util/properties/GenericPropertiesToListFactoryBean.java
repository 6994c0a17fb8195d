/*
 * Turns flat properties whose keys start with a number, such as 0.name and 1.name, into a list
 * with one converted object per number. getObject sorts the keys by that number and groups
 * consecutive keys with the same digit text. It hands each group to convert, which strips the
 * number and optional dot and appends the converter's result to the shared singleton list. The
 * list is built once and cached; a failure clears it so the next call rebuilds.
 */
package com.branovex.spring.util.properties;

import com.branovex.drmtoday.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * FactoryBean for converting many resources to a list of generic objects.
 * <p/>
 * This can be used in scenarios where properties like:
 * 0.name, 0.doSomething
 * 1.name, 1.doSomething
 * 1.name, 1.she
 * ...
 * should be converted to objects.
 */
public class GenericPropertiesToListFactoryBean implements FactoryBean<List<Object>> {
    private List<Object> singleton;
    private Properties properties;

    private PropertiesToObjectConverter propertiesToObjectConverter;

    /**
     * Group 1 is the leading digits, the dot is optional, group 2 is the rest: 12.name gives 12
     * and name, 3x gives 3 and x, and 7 gives 7 and an empty rest.
     */
    private static final Pattern numberAndRestPattern = Pattern.compile("(\\d+)[\\.]?(.*)");

    @Override
    public synchronized List<Object> getObject() throws Exception {
        if (singleton == null) {
            List<String> keys = new LinkedList<String>();
            Set<String> keySet = LanguageUtils.coerce(properties.keySet());
            keys.addAll(keySet);
            // Sorts by numeric value, so 2 comes before 10; the sort is stable, so keys with the
            // same number keep their key set order. A key without leading digits throws here, and
            // digits too large for an int raise NumberFormatException.
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Matcher matcher1 = numberAndRestPattern.matcher(o1);
                    if (!matcher1.matches()) {
                        throw new RuntimeException("String " + o1 + " does not match the pattern " + numberAndRestPattern.toString());
                    }

                    Matcher matcher2 = numberAndRestPattern.matcher(o2);
                    if (!matcher2.matches()) {
                        throw new RuntimeException("String " + o2 + " does not match the pattern " + numberAndRestPattern.toString());
                    }

                    Integer i1 = Integer.valueOf(matcher1.group(1));
                    Integer i2 = Integer.valueOf(matcher2.group(1));

                    return i1.compareTo(i2);
                }
            });

            singleton = new ArrayList<Object>();
            String lastKeyPrefix = null;
            List<String> firstNumberMatchingKeys = null;
            try {
                for (String key : keys) {
                    Matcher matcher = numberAndRestPattern.matcher(key);
                    if (!matcher.matches()) {
                        throw new RuntimeException("String " + key + " does not match the pattern " + numberAndRestPattern.toString());
                    }
                    String keyPrefix = matcher.group(1);
                    // Groups are split on the digit text, not its value, so 01.a and 1.b sort
                    // together but become two separate objects.
                    if (lastKeyPrefix != null && lastKeyPrefix.equals(keyPrefix)) {
                        firstNumberMatchingKeys.add(key);
                    } else {
                        // Flushes the previous group before a new one starts; on the first key
                        // there is none yet.
                        if (lastKeyPrefix != null) {
                            convert(firstNumberMatchingKeys);
                        }
                        lastKeyPrefix = keyPrefix;
                        firstNumberMatchingKeys = new LinkedList<String>();
                        firstNumberMatchingKeys.add(key);
                    }
                }

                // Converts the last group; null means there were no keys, leaving the list empty.
                if (firstNumberMatchingKeys != null) {
                    convert(firstNumberMatchingKeys);
                }
            } catch (Exception e) {
                // Cleared so a later call retries instead of returning a partial list.
                singleton = null;
                throw e;
            }
        }

        return singleton;
    }

    private void convert(List<String> firstNumberMatchingKeys) throws PropertiesToObjectConverterException {
        // A HashMap, so the converter sees the remaining keys in no set order. Example: group
        // 0.name, 0.do gives a map with keys name and do.
        Map<String, String> toConvert = new HashMap<String, String>();

        for (String firstNumberMatchingKey : firstNumberMatchingKeys) {
            Matcher matcher = numberAndRestPattern.matcher(firstNumberMatchingKey);
            if (!matcher.matches()) {
                throw new RuntimeException("String " + firstNumberMatchingKey + " does not match the pattern " + numberAndRestPattern.toString());
            }
            String remainingKey = matcher.group(2);
            String value = properties.getProperty(firstNumberMatchingKey);

            toConvert.put(remainingKey, value);
        }

        singleton.add(propertiesToObjectConverter.convert(toConvert));
    }

    @Override
    public Class<?> getObjectType() {
        return List.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Required
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Required
    public void setPropertiesToObjectConverter(PropertiesToObjectConverter propertiesToObjectConverter) {
        this.propertiesToObjectConverter = propertiesToObjectConverter;
    }

}
