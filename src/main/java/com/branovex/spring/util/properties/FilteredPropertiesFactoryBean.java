/*
 * Builds a Properties object from the merged sources of PropertiesFactoryBean, keeping only keys
 * that fully match keyPattern or begin with startsWith, and renaming those keys on the way.
 * mergeProperties does all the work, reading the two fields set by the setters; at least one of
 * them must be set before the bean produces its object.
 */
package com.branovex.spring.util.properties;

import com.branovex.drmtoday.util.LanguageUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PropertiesFactoryBean;

/**
 * FactoryBean to transform and filter spring properties.
 * This class works like the standard {@link PropertiesFactoryBean} but
 * it allows for key filtering and a key change.
 *
 */
public class FilteredPropertiesFactoryBean extends PropertiesFactoryBean implements InitializingBean {
    private Pattern keyPattern;
    private String startsWith;

    @Override
    protected Properties mergeProperties() throws IOException {
        // Checked before any source is read, so a bean with neither filter fails at once.
        if (keyPattern == null && startsWith == null) {
            throw new IllegalArgumentException("Neither keyPattern nor startsWith was set");
        }
        Properties propertiesToFilter = super.mergeProperties();

        Properties ret = new Properties();

        Iterator<Map.Entry<String, String>> propertiesIterator = LanguageUtils.coerce(propertiesToFilter.entrySet().iterator());
        while (propertiesIterator.hasNext()) {
            Map.Entry<String, String> propertyEntry = propertiesIterator.next();
            // Both filters run on every entry; if both match one key, the startsWith result is put
            // second and wins on a collision.
            if (keyPattern != null) {
                Matcher keyPatternMatcher = keyPattern.matcher(propertyEntry.getKey());
                if (keyPatternMatcher.matches()) {
                    String key = propertyEntry.getKey();
                    // The group count is only checked once a key matches, so a two-group pattern
                    // fails on its first matching key. Example: pattern app\.(.*) turns app.name
                    // into name; with no group the full key is kept.
                    int groupCount = keyPatternMatcher.groupCount();
                    if (groupCount > 1) {
                        throw new IllegalArgumentException("The keyPattern may not have more than one capturing groups");
                    } else if (groupCount == 1) {
                        key = keyPatternMatcher.group(1);
                    }
                    ret.put(key, propertyEntry.getValue());
                }
            }
            if (startsWith != null) {
                if (propertyEntry.getKey().startsWith(startsWith)) {
                    // Example: startsWith app. turns app.name into name.
                    String key = propertyEntry.getKey().substring(startsWith.length());
                    ret.put(key, propertyEntry.getValue());
                }
            }
        }

        return ret;
    }

    public void setKeyPattern(String keyPattern) {
        // Compiled at set time, so an invalid expression fails during configuration.
        this.keyPattern = Pattern.compile(keyPattern);
    }

    public void setStartsWith(String startsWith) {
        this.startsWith = startsWith;
    }
}
