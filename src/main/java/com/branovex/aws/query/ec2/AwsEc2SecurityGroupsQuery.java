package com.branovex.aws.query.ec2;

import com.amazonaws.services.ec2.model.SecurityGroup;
import com.branovex.aws.ec2.AwsEc2Utils;
import com.branovex.aws.query.AppItem;
import com.branovex.aws.query.AwsQuery;
import com.branovex.aws.query.NamingStrategy;
import com.branovex.aws.util.AwsRegion;

import java.util.List;
import java.util.Optional;

public class AwsEc2SecurityGroupsQuery extends AwsQuery<AppItem<SecurityGroup>> {

    @Override
    protected List<AppItem<SecurityGroup>> list(final AwsRegion region, final NamingStrategy namingStrategy) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static Optional<AppItem<SecurityGroup>> convert(
            final NamingStrategy namingStrategy,
            final SecurityGroup securityGroup,
            final AwsRegion region
    ) {

        final String name = AwsEc2Utils.getTagValue(securityGroup.getTags(), "Name");
        return namingStrategy.buildAppMatch(name, region, (p, app) -> new AppItem<>(securityGroup, name, p, app));
    }
}
