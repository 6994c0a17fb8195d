/*
 * Collects the EC2 security groups of one region whose Name tag the naming strategy accepts,
 * wrapping each one in an AppItem. list creates a client and an empty result list. list0 requests
 * one describeSecurityGroups page per call, adds the accepted groups to that shared list and
 * recurses with the next token until none comes back.
 */
package com.branovex.aws.query.ec2;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.branovex.aws.ec2.AwsEc2Utils;
import com.branovex.aws.query.AppItem;
import com.branovex.aws.query.AwsQuery;
import com.branovex.aws.query.NamingStrategy;
import com.branovex.aws.util.AwsRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AwsEc2SecurityGroupsQuery extends AwsQuery<AppItem<SecurityGroup>> {

    @Override
    protected List<AppItem<SecurityGroup>> list(final AwsRegion region, final NamingStrategy namingStrategy) {

        final AmazonEC2Client client = AwsEc2Utils.createAmazonEC2Client(region);
        final List<AppItem<SecurityGroup>> result = new ArrayList<>();
        // Passing null as the token makes the first request carry none.
        list0(client, namingStrategy, region, result, null);
        return result;
    }

    private static void list0(
            final AmazonEC2Client client,
            final NamingStrategy namingStrategy,
            final AwsRegion awsRegion,
            final List<AppItem<SecurityGroup>> apps,
            final String nextToken
    ) {

        final DescribeSecurityGroupsRequest describeSecurityGroupsRequest = new DescribeSecurityGroupsRequest();
        if (nextToken != null) {
            describeSecurityGroupsRequest.setNextToken(nextToken);
        }

        final DescribeSecurityGroupsResult describeSecurityGroupsResult =
                client.describeSecurityGroups(describeSecurityGroupsRequest);

        // Groups for which convert returns an empty Optional are left out, and the rest are
        // appended in page order.
        describeSecurityGroupsResult.getSecurityGroups()
                .stream()
                .map((g) -> convert(namingStrategy, g, awsRegion))
                .forEach((o) -> o.ifPresent(apps::add));

        // Each further page adds one level of recursion, and every level writes into the same
        // list.
        if (describeSecurityGroupsResult.getNextToken() != null) {
            list0(client, namingStrategy, awsRegion, apps, describeSecurityGroupsResult.getNextToken());
        }
    }

    /**
     * Public, unlike the instances query's convert, so a single security group can be mapped to an
     * item outside a listing; buildAppMatch receives the Name tag value.
     */
    public static Optional<AppItem<SecurityGroup>> convert(
            final NamingStrategy namingStrategy,
            final SecurityGroup securityGroup,
            final AwsRegion region
    ) {

        final String name = AwsEc2Utils.getTagValue(securityGroup.getTags(), "Name");
        return namingStrategy.buildAppMatch(name, region, (p, app) -> new AppItem<>(securityGroup, name, p, app));
    }
}
