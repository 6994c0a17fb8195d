/*
 * Stands in for the services that command other machines, ElastiCache (2015-02-02), EC2 (2016-11-15) and Elastic
 * Beanstalk (2010-12-01), in the AWS stand-in: they are not rebuilt; each action the project calls on them lists
 * the resources of the request's region from the data file stubs/aws/aws-resources.json (stubs/aws/resources):
 * DescribeCacheClusters (CacheClusterId, ShowCacheNodeInfo), DescribeInstances and DescribeSecurityGroups (MaxResults
 * and NextToken; without MaxResults a page holds DEFAULT_PAGE items, where EC2 gives up to 1000, so that paging is
 * seen; a Name tag only where the data has a name) and DescribeEnvironments, answered in each service's XML.
 */
package stubs.aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.BiConsumer;

import stubs.aws.AwsStandIn.Fault;
import stubs.aws.AwsStandIn.Reply;

import static stubs.aws.AwsStandIn.element;

/**
 * The resource listings, read once from the data file.
 */
final class ResourcesStandIn {

    static final String DATA_FILE = "stubs/aws/aws-resources.json";

    private static final String ELASTICACHE = "2015-02-02";
    private static final String EC2 = "2016-11-15";
    private static final String ELASTIC_BEANSTALK = "2010-12-01";
    private static final int DEFAULT_PAGE = 3;

    private final JsonNode data;

    ResourcesStandIn() {
        try (InputStream in = ResourcesStandIn.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException("No " + DATA_FILE + " on the classpath");
            }
            data = new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Reply handle(final String region, final String version, final Map<String, String> params) {
        final String action = params.get("Action");
        final JsonNode resources = data.path(region);
        try {
            if (ELASTICACHE.equals(version) && "DescribeCacheClusters".equals(action)) {
                return queryReply(action, "http://elasticache.amazonaws.com/doc/" + version + "/",
                        describeCacheClusters(resources, params));
            }
            if (ELASTIC_BEANSTALK.equals(version) && "DescribeEnvironments".equals(action)) {
                return queryReply(action, "http://elasticbeanstalk.amazonaws.com/docs/" + version + "/",
                        describeEnvironments(resources));
            }
            if (EC2.equals(version) && "DescribeInstances".equals(action)) {
                return describeInstances(resources, params);
            }
            if (EC2.equals(version) && "DescribeSecurityGroups".equals(action)) {
                return describeSecurityGroups(resources, params);
            }
            throw new Fault(400, "InvalidAction", "The action " + action + " (version " + version
                    + ") is not valid for this web service.");
        } catch (Fault fault) {
            final StringBuilder xml = new StringBuilder(EC2.equals(version) ? "<Response><Errors>" : "<ErrorResponse>");
            xml.append("<Error>");
            element(xml, "Type", EC2.equals(version) ? null : "Sender");
            element(xml, "Code", fault.code);
            element(xml, "Message", fault.getMessage());
            xml.append("</Error>");
            if (EC2.equals(version)) {
                element(xml.append("</Errors>"), "RequestID", AwsStandIn.requestId()).append("</Response>");
            } else {
                element(xml, "RequestId", AwsStandIn.requestId()).append("</ErrorResponse>");
            }
            return Reply.xml(fault.status, xml);
        }
    }

    /**
     * Every cluster of the region comes back in one reply. MaxRecords and Marker are ignored here,
     * unlike ElastiCache, which pages the list (100 records by default) and returns a Marker for
     * the rest.
     */
    private static StringBuilder describeCacheClusters(final JsonNode resources, final Map<String, String> params) {
        final String id = params.get("CacheClusterId");
        final boolean nodes = "true".equals(params.get("ShowCacheNodeInfo"));
        final StringBuilder xml = new StringBuilder("<CacheClusters>");
        boolean found = false;
        for (JsonNode cluster : resources.path("cacheClusters")) {
            if (id != null && !id.equals(cluster.path("id").asText())) {
                continue;
            }
            found = true;
            xml.append("<CacheCluster>");
            element(xml, "CacheClusterId", cluster.path("id").asText());
            // Each cluster and node is reported as available whatever the data holds. ElastiCache
            // instead gives the current status, such as creating or modifying.
            element(xml, "CacheClusterStatus", "available");
            element(xml, "Engine", cluster.path("engine").asText());
            element(xml, "NumCacheNodes", cluster.path("nodes").size());
            if (nodes) {
                xml.append("<CacheNodes>");
                for (JsonNode node : cluster.path("nodes")) {
                    xml.append("<CacheNode>");
                    element(xml, "CacheNodeId", node.path("id").asText());
                    element(xml, "CacheNodeStatus", "available");
                    xml.append("<Endpoint>");
                    element(xml, "Address", node.path("address").asText());
                    element(xml, "Port", node.path("port").asInt());
                    xml.append("</Endpoint></CacheNode>");
                }
                xml.append("</CacheNodes>");
            }
            xml.append("</CacheCluster>");
        }
        if (id != null && !found) {
            throw new Fault(404, "CacheClusterNotFound", "CacheCluster not found: " + id);
        }
        return xml.append("</CacheClusters>");
    }

    /**
     * Every environment of the region is listed. Filters such as ApplicationName or
     * EnvironmentNames, which Elastic Beanstalk honours, are ignored, and Status and Health are
     * fixed at Ready and Green rather than the environment's state.
     */
    private static StringBuilder describeEnvironments(final JsonNode resources) {
        final StringBuilder xml = new StringBuilder("<Environments>");
        for (JsonNode environment : resources.path("environments")) {
            xml.append("<member>");
            element(xml, "EnvironmentName", environment.path("name").asText());
            element(xml, "EndpointURL", environment.path("endpointUrl").asText());
            element(xml, "CNAME", environment.path("cname").asText());
            element(xml, "Status", "Ready");
            element(xml, "Health", "Green");
            xml.append("</member>");
        }
        return xml.append("</Environments>");
    }

    /**
     * InstanceId.N and Filter.N are ignored, so all instances of the region are listed, whereas
     * EC2 narrows the list by them. Each instance also gets a reservation of its own, whereas EC2
     * puts instances launched together in one reservation.
     */
    private static Reply describeInstances(final JsonNode resources, final Map<String, String> params) {
        return describeEc2(resources.path("instances"), params, "DescribeInstances", "reservationSet", (xml, instance) -> {
            xml.append("<item>");
            element(xml, "reservationId", "r-" + instance.path("id").asText().substring(2));
            xml.append("<instancesSet><item>");
            element(xml, "instanceId", instance.path("id").asText());
            element(xml, "instanceType", instance.path("type").asText());
            // Only the state name is given here, while EC2 also gives a numeric code inside
            // instanceState.
            xml.append("<instanceState>");
            element(xml, "name", instance.path("state").asText());
            nameTag(xml.append("</instanceState>"), instance).append("</item></instancesSet></item>");
        });
    }

    private static Reply describeSecurityGroups(final JsonNode resources, final Map<String, String> params) {
        return describeEc2(resources.path("securityGroups"), params, "DescribeSecurityGroups", "securityGroupInfo",
                (xml, group) -> {
                    xml.append("<item>");
                    element(xml, "groupId", group.path("id").asText());
                    element(xml, "groupName", group.path("groupName").asText());
                    nameTag(xml, group).append("</item>");
                });
    }

    /**
     * One page of an EC2 listing: MaxResults (else DEFAULT_PAGE) items from the index that NextToken holds.
     */
    private static Reply describeEc2(final JsonNode items, final Map<String, String> params, final String action,
                                     final String set, final BiConsumer<StringBuilder, JsonNode> item) {
        // Any MaxResults is accepted here, where EC2 rejects values outside 5 to 1000.
        final int pageSize = Integer.parseInt(params.getOrDefault("MaxResults", String.valueOf(DEFAULT_PAGE)));
        final int from;
        try {
            from = Integer.parseInt(params.getOrDefault("NextToken", "0"));
        } catch (NumberFormatException e) {
            throw new Fault(400, "InvalidParameterValue", "Invalid value for NextToken");
        }
        final int to = Math.min(items.size(), from + pageSize);
        final StringBuilder xml = new StringBuilder("<" + action + "Response xmlns=\"http://ec2.amazonaws.com/doc/"
                + EC2 + "/\">");
        element(xml, "requestId", AwsStandIn.requestId());
        xml.append('<').append(set).append('>');
        for (int i = from; i < to; i++) {
            item.accept(xml, items.get(i));
        }
        xml.append("</").append(set).append('>');
        element(xml, "nextToken", to < items.size() ? String.valueOf(to) : null);
        return Reply.xml(200, xml.append("</").append(action).append("Response>"));
    }

    /**
     * The Name tag, as EC2 gives it: none when the data has no name.
     */
    private static StringBuilder nameTag(final StringBuilder xml, final JsonNode resource) {
        if (resource.hasNonNull("name")) {
            xml.append("<tagSet><item>");
            element(xml, "key", "Name");
            element(xml, "value", resource.path("name").asText()).append("</item></tagSet>");
        }
        return xml;
    }

    private static Reply queryReply(final String action, final String namespace, final StringBuilder result) {
        final StringBuilder xml = new StringBuilder("<" + action + "Response xmlns=\"" + namespace + "\">");
        xml.append('<').append(action).append("Result>").append(result).append("</").append(action).append("Result>");
        xml.append("<ResponseMetadata>");
        element(xml, "RequestId", AwsStandIn.requestId());
        xml.append("</ResponseMetadata></").append(action).append("Response>");
        return Reply.xml(200, xml);
    }
}
