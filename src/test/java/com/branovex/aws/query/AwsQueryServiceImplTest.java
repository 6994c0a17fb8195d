/*
 * Runs three kinds of list query through one AwsQueryService bean: EC2 instances, EC2 security
 * groups and Beanstalk environments. Each test checks the names of the returned items, and for
 * some items the Place and app parsed from those names. One AwsStandIn and one context serve every
 * test; they are started once before all tests and closed once after them. A query object's
 * regions are changed between two list calls to show that the result follows the regions.
 */
package com.branovex.aws.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.branovex.aws.AwsStandInTestSupport;
import com.branovex.aws.query.eb.AwsEbEnvironmentsQuery;
import com.branovex.aws.query.eb.BeanstalkEnvironmentItem;
import com.branovex.aws.query.ec2.AwsEc2InstancesQuery;
import com.branovex.aws.query.ec2.AwsEc2SecurityGroupsQuery;
import com.branovex.aws.util.AwsRegion;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * {@code AwsQueryServiceImpl} with {@code DrmTodayNamingStrategy} as the context wires it, over the EC2 instances and
 * security groups and the Elastic Beanstalk environments of the stand-in's data file (reached over HTTPS through the
 * test classpath's endpoints override). Names the naming patterns don't match, and resources without a Name tag, are
 * left out.
 */
class AwsQueryServiceImplTest {

    /**
     * Shared by all tests of the class; set in start and released in stop.
     */
    private static AwsStandIn standIn;
    private static GenericXmlApplicationContext context;
    private static AwsQueryService service;

    @BeforeAll
    static void start() throws Exception {
        standIn = AwsStandInTestSupport.start(true);
        context = AwsStandInTestSupport.context(standIn);
        service = context.getBean(AwsQueryService.class);
    }

    @AfterAll
    static void stop() {
        // The context is closed first, the reverse of the order in which the two were opened.
        context.close();
        standIn.close();
    }

    @Test
    void ec2InstancesOfOneRegionAndOfTwoWithoutTheUnnamedOne() {
        final AwsEc2InstancesQuery query = new AwsEc2InstancesQuery();
        query.setRegions(AwsRegion.US_EAST_1);
        final List<AppItem<Instance>> instances = service.list(query);
        // Only the four named instances of US_EAST_1 come back; the instance without a Name tag is
        // not among them.
        assertEquals(Arrays.asList("dtprodmainappa1-core", "dtprodmainappb2-core", "dtprodmainappa1-cms",
                "dttestqaappa1-core"), names(instances));
        // Index 1 is dtprodmainappb2-core: prod gives PRODUCTION, main the stack, b the vpc and 2
        // the app number, and the part after the dash, core, becomes the app. The region is the
        // one queried and is not read from the name.
        final AppItem<Instance> core = instances.get(1);
        assertEquals(Arrays.asList("core", "i-0a1b2c3d4e5f60002", new Place(AwsRegion.US_EAST_1, Environment.PRODUCTION,
                "main", "b", "2")), Arrays.asList(core.getApp(), core.getData().getInstanceId(), core.getPlace()));

        // addRegions extends the region set instead of replacing it, so the next call covers both
        // regions.
        query.addRegions(AwsRegion.EU_WEST_1);
        final List<AppItem<Instance>> both = service.list(query);
        // That is four items from US_EAST_1 plus one from EU_WEST_1, and the EU item comes last.
        assertEquals(5, both.size());
        assertEquals("dtprodeuappa1-core", both.get(4).getName());
        assertEquals(AwsRegion.EU_WEST_1, both.get(4).getPlace().getRegion());
    }

    @Test
    void ec2SecurityGroupsOfARegionOverTwoPages() {
        final AwsEc2SecurityGroupsQuery query = new AwsEc2SecurityGroupsQuery();
        query.setRegions(AwsRegion.US_EAST_1);
        // The test name has these groups spread over two result pages, so all three names appear
        // only if every page is read.
        final List<AppItem<SecurityGroup>> groups = service.list(query);
        assertEquals(Arrays.asList("dtprodmainappa1-core", "dtprodmainappa1-cms", "dtstagmainappb2-core"), names(groups));
        // Index 2 is dtstagmainappb2-core, where stag gives Environment.STAGING with vpc b and app
        // number 2.
        final AppItem<SecurityGroup> core = groups.get(2);
        assertEquals(Arrays.asList("core", "sg-0a1b2c3d4e5f60005", new Place(AwsRegion.US_EAST_1, Environment.STAGING,
                "main", "b", "2")), Arrays.asList(core.getApp(), core.getData().getGroupId(), core.getPlace()));
    }

    @Test
    void beanstalkEnvironmentsOfOneRegionAndOfTwoWithTheirEndpointIps() throws Exception {
        final AwsEbEnvironmentsQuery query = new AwsEbEnvironmentsQuery();
        query.setRegions(AwsRegion.US_EAST_1);
        final List<BeanstalkEnvironmentItem> environments = service.list(query);
        assertEquals(Arrays.asList("dtprodmainappa1-api", "dtstagmainappa3-portal"), names(environments));
        assertEquals(Environment.STAGING, environments.get(1).getPlace().getEnvironment());
        // The endpoint IP comes back as a string in an Optional; in the data the endpoint resolves
        // to localhost, so the expected value is that host's address.
        assertEquals(Optional.of(InetAddress.getByName("localhost").getHostAddress()),
                environments.get(0).getEndpointIp());

        // setRegions with two regions covers both at once, and the EU_WEST_1 environment follows
        // the two from US_EAST_1.
        query.setRegions(AwsRegion.US_EAST_1, AwsRegion.EU_WEST_1);
        assertEquals(Arrays.asList("dtprodmainappa1-api", "dtstagmainappa3-portal", "dtprodeuappa1-api"),
                names(service.list(query)));
    }

    /**
     * Serves AppItem and BeanstalkEnvironmentItem lists alike, since both are Items with a name.
     */
    private static List<String> names(final List<? extends Item<?>> items) {
        return items.stream().map(Item::getName).collect(Collectors.toList());
    }
}
