/*
 * Runs a query by asking it for items in each of its regions in turn, passing the injected naming
 * strategy, and concatenating the results in region iteration order.
 */
package com.branovex.aws.query;

import com.branovex.aws.util.AwsRegion;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;

public class AwsQueryServiceImpl implements AwsQueryService {

    private NamingStrategy namingStrategy;

    @Required
    public void setNamingStrategy(NamingStrategy namingStrategy) {
        this.namingStrategy = namingStrategy;
    }

    @Override
    public NamingStrategy getNamingStrategy() {
        return namingStrategy;
    }

    @Override
    public <T extends Item<?>> List<T> list(AwsQuery<T> query) {
        List<T> found = new ArrayList<>();
        // A query with no regions gives an empty list.
        for (AwsRegion region : query.getRegions()) {
            found.addAll(query.list(region, namingStrategy));
        }
        return found;
    }

}
