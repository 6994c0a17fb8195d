/*
 * Lists the Elastic Beanstalk environments of one region and keeps only those the naming strategy
 * accepts, wrapping each one in a BeanstalkEnvironmentItem. list builds a client for the region
 * and fetches the environment descriptions with one describeEnvironments call. It then passes each
 * description through convert, which hands the environment name to NamingStrategy.buildAppMatch.
 */
package com.branovex.aws.query.eb;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.branovex.aws.eb.AwsEbUtils;
import com.branovex.aws.query.AwsQuery;
import com.branovex.aws.query.NamingStrategy;
import com.branovex.aws.util.AwsRegion;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AwsEbEnvironmentsQuery extends AwsQuery<BeanstalkEnvironmentItem> {

    @Override
    protected List<BeanstalkEnvironmentItem> list(final AwsRegion region, final NamingStrategy namingStrategy) {

        final AWSElasticBeanstalkClient client = AwsEbUtils.createElasticBeanstalkClient(region);
        final DescribeEnvironmentsResult environments = client.describeEnvironments();
        // convert yields one Optional per environment, and the empty ones are dropped, so the
        // result may be shorter than the environment list or empty.
        return environments.getEnvironments()
                .stream()
                .map((ed) -> convert(namingStrategy, ed, region))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private static Optional<BeanstalkEnvironmentItem> convert(
            final NamingStrategy namingStrategy,
            final EnvironmentDescription environmentDescription,
            final AwsRegion region
    ) {

        final String name = environmentDescription.getEnvironmentName();
        // The factory lambda receives the Place and app name from buildAppMatch and keeps the full
        // EnvironmentDescription as the item's data.
        return namingStrategy.buildAppMatch(
                name,
                region,
                (p, app) -> new BeanstalkEnvironmentItem(environmentDescription, name, p, app));
    }
}
