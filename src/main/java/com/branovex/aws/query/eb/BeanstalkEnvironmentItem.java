/*
 * Wraps an Elastic Beanstalk environment description as an AppItem and adds a lookup of the IP
 * address behind the environment's endpoint URL, read through a CachingSupplier built over
 * resolveEndpointIp.
 */
package com.branovex.aws.query.eb;

import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.branovex.aws.query.AppItem;
import com.branovex.aws.query.Place;
import com.branovex.drmtoday.util.CachingSupplier;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class BeanstalkEnvironmentItem extends AppItem<EnvironmentDescription> {

    private final CachingSupplier<String> endpointIp = new CachingSupplier<>(this::resolveEndpointIp);

    public BeanstalkEnvironmentItem(EnvironmentDescription data, String name, Place place, String app) {

        super(data, name, place, app);
    }

    /**
     * @return the IP if resolved successfully
     */
    public Optional<String> getEndpointIp() {

        return endpointIp.optional();
    }

    /**
     * Returns null when the endpoint URL is null or empty, and also when the name lookup throws
     * UnknownHostException; otherwise it returns the resolved address in textual form.
     */
    private String resolveEndpointIp() {

        if (StringUtils.isEmpty(getData().getEndpointURL())) {
            return null;
        }
        try {
            final InetAddress address = InetAddress.getByName(getData().getEndpointURL());
            return address.getHostAddress();
        } catch (UnknownHostException ignored) {
            return null;
        }
    }
}
