/*
 * Collects the EC2 instances of one region whose Name tag the naming strategy accepts, wrapping
 * each one in an AppItem. list creates a client and an empty result list. list0 then fetches one
 * describeInstances page per call and appends the converted instances to that shared list. It
 * calls itself with the returned next token until the service returns none.
 */
package com.branovex.aws.query.ec2;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.branovex.aws.ec2.AwsEc2Utils;
import com.branovex.aws.query.AppItem;
import com.branovex.aws.query.AwsQuery;
import com.branovex.aws.query.NamingStrategy;
import com.branovex.aws.util.AwsRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AwsEc2InstancesQuery extends AwsQuery<AppItem<Instance>> {

    @Override
    protected List<AppItem<Instance>> list(final AwsRegion region, final NamingStrategy namingStrategy) {


        final AmazonEC2Client client = AwsEc2Utils.createAmazonEC2Client(region);
        final List<AppItem<Instance>> result = new ArrayList<>();
        // A null token makes list0 send its first request without one.
        list0(client, namingStrategy, region, result, null);
        return result;
    }

    private static void list0(
            final AmazonEC2Client client,
            final NamingStrategy namingStrategy,
            final AwsRegion awsRegion,
            final List<AppItem<Instance>> apps,
            final String nextToken
    ) {

        final DescribeInstancesRequest describeInstancesRequest = new DescribeInstancesRequest();
        if (nextToken != null) {
            describeInstancesRequest.setNextToken(nextToken);
        }

        final DescribeInstancesResult describeInstancesResult = client.describeInstances(describeInstancesRequest);

        final List<Reservation> reservations = describeInstancesResult.getReservations();

        // Instances arrive grouped by reservation, so each reservation's instances are converted
        // in turn, and empty Optionals from convert are skipped.
        for (final Reservation reservation : reservations) {
            reservation.getInstances()
                    .stream()
                    .map((i) -> convert(namingStrategy, i, awsRegion))
                    .forEach((o) -> o.ifPresent(apps::add));
        }

        // Recursion depth equals the page count: three pages mean three nested list0 calls, each
        // adding to the same list.
        if (describeInstancesResult.getNextToken() != null) {
            list0(client, namingStrategy, awsRegion, apps, describeInstancesResult.getNextToken());
        }
    }

    private static Optional<AppItem<Instance>> convert(
            final NamingStrategy namingStrategy, final Instance instance, final AwsRegion region
    ) {

        // The name given to buildAppMatch is the instance's Name tag value as returned by
        // AwsEc2Utils.getTagValue.
        final String name = AwsEc2Utils.getTagValue(instance.getTags(), "Name");
        return namingStrategy.buildAppMatch(name, region, (p, app) -> new AppItem<>(instance, name, p, app));
    }
}
