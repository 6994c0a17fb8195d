package com.branovex.spring.util.properties;

import com.branovex.drmtoday.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * FactoryBean for converting many resources with the same key prefix to a list of Strings.
 * <p/>
 * This can be used in scenarios where a property like this is present:
 * .usePublicIPFilterFor=publicIpProtectedStream1.uri0,publicIpProtectedStream1.uri1,publicIpProtectedStream2.uri0,publicIpProtectedStream2.uri1
 * and the name should be converted to:
 * 0=publicIpProtectedStream1.uri0,1=publicIpProtectedStream1.uri1,2=publicIpProtectedStream2.uri0,3=publicIpProtectedStream2.uri1
 */
public class PropertiesToListFactoryBean implements FactoryBean<List<String>> {
    private List<String> singleton;
    private Properties properties;

    @Override
    public List<String> getObject() throws Exception {
        if (singleton == null) {
            // Only the values are kept, ordered by key length and then lexically. This matches
            // numeric order only for plain digit keys without leading zeros.
            List<String> keys = new ArrayList<String>();
            Set<String> keySet = LanguageUtils.coerce(properties.keySet());
            keys.addAll(keySet);

            // numbered keys: 2 before 10
            Collections.sort(keys, Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));

            // Built on the first call and cached, so later changes to the properties are not
            // reflected.
            singleton = new ArrayList<String>();
            for (String key : keys) {
                singleton.add(properties.getProperty(key));
            }
        }

        return singleton;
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
}
