/*
 * Stands in for Amazon CloudWatch (GraniteServiceVersion20100801) in the AWS stand-in, speaking the Smithy RPC v2 CBOR
 * protocol that the AWS SDK for Java 1.12.797 sends (POST /service/GraniteServiceVersion20100801/operation/<name>,
 * CBOR bodies, timestamps as tag 1 epoch seconds): PutMetricData (Value, StatisticValues or Values/Counts),
 * ListMetrics (namespace, name and dimension filters, NextToken) and GetMetricStatistics (SampleCount, Average, Sum,
 * Minimum, Maximum of the stored data points, per period aligned to the epoch). Data points are kept in memory per
 * region; errors come as CloudWatch's, with the x-amzn-query-error header of its query-compatible mode.
 */
package stubs.aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import stubs.aws.AwsStandIn.Fault;
import stubs.aws.AwsStandIn.Reply;

/**
 * CloudWatch's metric actions over the in-memory data points.
 */
final class CloudWatchStandIn {

    static final String PATH = "/service/GraniteServiceVersion20100801/operation/";

    private static final int LIST_PAGE_SIZE = 500;
    private static final Set<String> UNITS = new TreeSet<>(Arrays.asList("Seconds", "Microseconds", "Milliseconds",
            "Bytes", "Kilobytes", "Megabytes", "Gigabytes", "Terabytes", "Bits", "Kilobits", "Megabits", "Gigabits",
            "Terabits", "Percent", "Count", "Bytes/Second", "Kilobytes/Second", "Megabytes/Second", "Gigabytes/Second",
            "Terabytes/Second", "Bits/Second", "Kilobits/Second", "Megabits/Second", "Gigabits/Second",
            "Terabits/Second", "Count/Second", "None"));

    private final CBORFactory cborFactory = new CBORFactory();
    private final ObjectMapper cbor = new ObjectMapper(cborFactory);
    /** region to metric to its data points */
    private final Map<String, Map<Metric, List<Point>>> regions = new HashMap<>();

    synchronized Reply handle(final String region, final String operation, final byte[] body) {
        final Map<Metric, List<Point>> metrics = regions.computeIfAbsent(region, r -> new TreeMap<>());
        try {
            final JsonNode request = body.length == 0 ? cbor.createObjectNode() : cbor.readTree(body);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (CBORGenerator response = cborFactory.createGenerator(out)) {
                response.writeStartObject();
                switch (operation) {
                    case "PutMetricData":
                        putMetricData(metrics, request);
                        break;
                    case "ListMetrics":
                        listMetrics(metrics, request, response);
                        break;
                    case "GetMetricStatistics":
                        getMetricStatistics(metrics, request, response);
                        break;
                    default:
                        throw new Fault(400, "InvalidAction", "Unknown operation " + operation);
                }
                response.writeEndObject();
            }
            return cborReply(200, out.toByteArray());
        } catch (Fault fault) {
            final Map<String, String> error = new TreeMap<>();
            error.put("__type", "com.amazonaws.cloudwatch#" + fault.code);
            error.put("message", fault.getMessage());
            try {
                final Reply reply = cborReply(fault.status, cbor.writeValueAsBytes(error));
                reply.headers.put("x-amzn-query-error", fault.code + ";Sender");
                return reply;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply cborReply(final int status, final byte[] body) {
        final Reply reply = new Reply(status, "application/cbor", body);
        reply.headers.put("smithy-protocol", "rpc-v2-cbor");
        return reply;
    }

    private static void putMetricData(final Map<Metric, List<Point>> metrics, final JsonNode request) {
        final String namespace = required(request, "Namespace");
        for (JsonNode datum : request.path("MetricData")) {
            final String unit = datum.path("Unit").asText("None");
            if (!UNITS.contains(unit)) {
                throw new Fault(400, "InvalidParameterValue", "The parameter MetricData.member.Unit must be a value in"
                        + " the set " + UNITS + ", not " + unit);
            }
            // Any timestamp is stored as sent, whereas CloudWatch rejects data points more than
            // two weeks in the past or more than two hours in the future.
            final long time = datum.has("Timestamp") ? (long) (datum.get("Timestamp").asDouble() * 1000)
                    : System.currentTimeMillis();
            final List<Point> points = metrics.computeIfAbsent(new Metric(namespace, required(datum, "MetricName"),
                    dimensions(datum.path("Dimensions"))), m -> new ArrayList<>());
            if (datum.has("StatisticValues")) {
                final JsonNode statistics = datum.get("StatisticValues");
                points.add(new Point(time, unit, statistics.path("SampleCount").asDouble(), statistics.path("Sum").asDouble(),
                        statistics.path("Minimum").asDouble(), statistics.path("Maximum").asDouble()));
            } else if (datum.has("Values")) {
                for (int i = 0; i < datum.get("Values").size(); i++) {
                    final double value = datum.get("Values").get(i).asDouble();
                    // A missing count becomes 1 here, so Values and Counts of different lengths
                    // are accepted, while CloudWatch requires both arrays to have the same length.
                    final double count = datum.path("Counts").path(i).asDouble(1);
                    points.add(new Point(time, unit, count, value * count, value, value));
                }
            } else {
                final double value = datum.path("Value").asDouble();
                points.add(new Point(time, unit, 1, value, value, value));
            }
        }
    }

    private static void listMetrics(final Map<Metric, List<Point>> metrics, final JsonNode request,
                                    final CBORGenerator response) throws IOException {
        final List<Metric> found = new ArrayList<>();
        // Every metric ever stored is listed, whereas CloudWatch lists only metrics with data
        // points in the past two weeks.
        for (Metric metric : metrics.keySet()) {
            if (matches(request, "Namespace", metric.namespace) && matches(request, "MetricName", metric.name)
                    && matchesDimensions(request.path("Dimensions"), metric.dimensions)) {
                found.add(metric);
            }
        }
        // NextToken here is just the list offset as decimal text, for example "500" for the second
        // page; a token that is not a number reads as 0 and restarts the listing.
        final int from = request.path("NextToken").asInt(0);
        final int to = Math.min(found.size(), from + LIST_PAGE_SIZE);
        response.writeArrayFieldStart("Metrics");
        for (Metric metric : found.subList(Math.min(from, to), to)) {
            response.writeStartObject();
            response.writeStringField("Namespace", metric.namespace);
            response.writeStringField("MetricName", metric.name);
            writeDimensions(response, metric.dimensions);
            response.writeEndObject();
        }
        response.writeEndArray();
        if (to < found.size()) {
            response.writeStringField("NextToken", String.valueOf(to));
        }
    }

    private static void getMetricStatistics(final Map<Metric, List<Point>> metrics, final JsonNode request,
                                            final CBORGenerator response) throws IOException {
        final Metric metric = new Metric(required(request, "Namespace"), required(request, "MetricName"),
                dimensions(request.path("Dimensions")));
        // Any positive Period is accepted and any number of buckets is returned, unlike
        // CloudWatch, which requires a period of 1, 5, 10 or 30 seconds or a multiple of 60 and
        // limits a response to 1,440 data points.
        final long period = request.path("Period").asLong() * 1000;
        final long start = (long) (request.path("StartTime").asDouble() * 1000);
        final long end = (long) (request.path("EndTime").asDouble() * 1000);
        // ExtendedStatistics (percentiles) are never read, so a request that asks only for them
        // fails below, while CloudWatch accepts either Statistics or ExtendedStatistics.
        final JsonNode statistics = request.path("Statistics");
        if (period <= 0 || start >= end || statistics.isEmpty()) {
            throw new Fault(400, "InvalidParameterCombination", "A positive Period, StartTime before EndTime and"
                    + " Statistics are required");
        }
        for (JsonNode statistic : statistics) {
            new Point(0, null, 1, 0, 0, 0).statistic(statistic.asText());
        }
        final String unit = request.path("Unit").asText(null);
        final Map<Long, Point> buckets = new TreeMap<>();
        for (Point point : metrics.getOrDefault(metric, new ArrayList<>())) {
            if (point.time >= start && point.time < end && (unit == null || unit.equals(point.unit))) {
                final long bucket = Math.floorDiv(point.time, period) * period;
                final Point sum = buckets.get(bucket);
                buckets.put(bucket, sum == null ? new Point(bucket, point.unit, point.count, point.sum, point.min, point.max)
                        : new Point(bucket, sum.unit, sum.count + point.count, sum.sum + point.sum,
                        Math.min(sum.min, point.min), Math.max(sum.max, point.max)));
            }
        }
        response.writeStringField("Label", metric.name);
        response.writeArrayFieldStart("Datapoints");
        for (Point point : buckets.values()) {
            response.writeStartObject();
            response.writeFieldName("Timestamp");
            response.writeTag(1);
            response.writeNumber(point.time / 1000.0);
            for (JsonNode statistic : statistics) {
                response.writeNumberField(statistic.asText(), point.statistic(statistic.asText()));
            }
            response.writeStringField("Unit", point.unit);
            response.writeEndObject();
        }
        response.writeEndArray();
    }

    private static boolean matches(final JsonNode request, final String field, final String value) {
        return !request.has(field) || request.get(field).asText().equals(value);
    }

    private static boolean matchesDimensions(final JsonNode filters, final Map<String, String> dimensions) {
        for (JsonNode filter : filters) {
            final String value = dimensions.get(filter.path("Name").asText());
            if (value == null || filter.has("Value") && !filter.get("Value").asText().equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> dimensions(final JsonNode dimensions) {
        final Map<String, String> map = new TreeMap<>();
        for (JsonNode dimension : dimensions) {
            map.put(dimension.path("Name").asText(), dimension.path("Value").asText());
        }
        return map;
    }

    private static void writeDimensions(final CBORGenerator response, final Map<String, String> dimensions) throws IOException {
        response.writeArrayFieldStart("Dimensions");
        for (Map.Entry<String, String> dimension : dimensions.entrySet()) {
            response.writeStartObject();
            response.writeStringField("Name", dimension.getKey());
            response.writeStringField("Value", dimension.getValue());
            response.writeEndObject();
        }
        response.writeEndArray();
    }

    private static String required(final JsonNode node, final String field) {
        if (!node.hasNonNull(field)) {
            throw new Fault(400, "MissingParameter", "The parameter " + field + " is required.");
        }
        return node.get(field).asText();
    }

    /**
     * A metric: namespace, name and dimensions (sorted by name).
     */
    private static final class Metric implements Comparable<Metric> {

        final String namespace;
        final String name;
        final Map<String, String> dimensions;

        Metric(final String namespace, final String name, final Map<String, String> dimensions) {
            this.namespace = namespace;
            this.name = name;
            this.dimensions = dimensions;
        }

        private String key() {
            return namespace + '|' + name + '|' + dimensions;
        }

        @Override
        public int compareTo(final Metric other) {
            return key().compareTo(other.key());
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof Metric && key().equals(((Metric) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }
    }

    /**
     * Data points summed up: time (millis), unit, sample count, sum, minimum, maximum.
     */
    private static final class Point {

        final long time;
        final String unit;
        final double count;
        final double sum;
        final double min;
        final double max;

        Point(final long time, final String unit, final double count, final double sum, final double min, final double max) {
            this.time = time;
            this.unit = unit;
            this.count = count;
            this.sum = sum;
            this.min = min;
            this.max = max;
        }

        double statistic(final String statistic) {
            switch (statistic) {
                case "SampleCount": return count;
                case "Sum": return sum;
                case "Minimum": return min;
                case "Maximum": return max;
                case "Average": return sum / count;
                default: throw new Fault(400, "InvalidParameterValue", "Unknown statistic " + statistic);
            }
        }
    }
}
