/*
 * Loads one Properties object from the first of several resources that can be read, trying them in
 * list order. afterPropertiesSet does the loading once, and getObject then returns that same
 * instance; nothing is merged across resources.
 */
package com.branovex.spring.util.properties;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.Resource;

/**
 * Loads properties from the filesystem, prefering certain properties over others.
 */
public class PreferedPropertiesFactory implements FactoryBean<Properties>, InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(PreferedPropertiesFactory.class);

    private Properties properties;
    private List<Resource> locations;

    @Required
    public void setLocations(List<Resource> locations) {
        this.locations = locations;
    }

    @Override
    public Properties getObject() throws Exception {
        return properties;
    }

    @Override
    public Class<Properties> getObjectType() {
        return Properties.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() {
        for (Resource location : locations) {

            // The field is assigned only after load returns, so a resource that fails midway
            // leaves no partial properties behind.
            try (InputStream inputStream = location.getInputStream()) {
                Properties tmp = new Properties();
                tmp.load(inputStream);
                properties = tmp;
            } catch (FileNotFoundException e) {
                // A missing resource is logged at info and other failures as errors; both move on
                // to the next location.
                LOGGER.info("Could not find resource " + location);
                continue;
            } catch (Exception e) {
                LOGGER.error("Exception while trying to load resource " + location, e);
                continue;
            }

            // Reached only after a successful load, so later locations are never read.
            break;
        }

        // Null here means every location failed or the list was empty.
        if(properties == null){
            throw new IllegalStateException("None of the resources could be loaded. Configured resources " + locations);
        }
    }
}
