/*
 * Puts metric data through the CloudWatchFacade of the AwsStandInTestSupport context and checks
 * listing by dimension and name, per-period statistics, unit mapping and the combined list-and-get
 * call against sums worked out from the data. Twenty-five latency points alternate between hosts a
 * and b, and one dimensionless distance point uses a unit outside the known set.
 */
package com.branovex.aws.cloudwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.cloudwatch.model.MetricDatum;
import com.branovex.aws.AwsStandInTestSupport;
import com.branovex.aws.cloudwatch.api.CloudWatchFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * {@code CloudWatchFacadeImpl} as the context wires it, against the AWS stand-in.
 */
class CloudWatchFacadeImplTest {

    private static final String NAMESPACE = "DRMtoday/Test";

    @Test
    void putMetricsAreListedWithTheirStatistics() throws Exception {
        try (AwsStandIn standIn = AwsStandInTestSupport.start(false);
             GenericXmlApplicationContext context = AwsStandInTestSupport.context(standIn)) {
            final CloudWatchFacade facade = context.getBean(CloudWatchFacade.class);
            // 25 latencies 0..24 every 10 seconds from a five-minute mark, even ones from host a, odd ones from b
            final long start = System.currentTimeMillis() / 300_000 * 300_000 - 600_000;
            // The five-minute mark is moved back ten minutes so the 240 seconds of data lie in the
            // past and inside every window of 600000 ms queried below.
            final List<MetricDatum> data = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                data.add(new MetricDatum().withMetricName("latency").withValue((double) i).withUnit("ms")
                        .withTimestamp(new Date(start + i * 10_000L))
                        .withDimensions(new Dimension().withName("host").withValue(i % 2 == 0 ? "a" : "b")));
            }
            // A second metric with no dimensions; its unit is not a known one, and its statistics
            // are expected with unit None.
            data.add(new MetricDatum().withMetricName("distance").withValue(3.0).withUnit("furlongs")
                    .withTimestamp(new Date(start)));
            facade.putMetricData(NAMESPACE, data);

            // Three metrics exist: latency for host a, latency for host b and distance; with 1 as
            // the last argument only one is expected.
            assertEquals(3, facade.listMetrics(null, null, NAMESPACE, 0).size());
            assertEquals(1, facade.listMetrics(null, null, NAMESPACE, 1).size());
            final List<Metric> hostA = facade.listMetrics(Collections.singletonMap("host", "a"), "latency", NAMESPACE, 0);
            assertEquals(1, hostA.size());

            // per minute: 0+2+4, 6+8+10, ..., 24; in milliseconds, the unit "ms" maps to
            final List<Datapoint> perMinute = sorted(facade.getMetricStatistics(hostA.get(0), 1, "Milliseconds",
                    new Date(start), new Date(start + 600_000)));
            assertEquals(List.of(6.0, 24.0, 42.0, 60.0, 24.0), perMinute.stream().map(Datapoint::getSum)
                    .collect(Collectors.toList()));
            final Datapoint first = perMinute.get(0);
            // First minute holds values 0, 2 and 4: count 3, average 2, minimum 0, maximum 4,
            // stamped at start.
            assertEquals(List.of(3.0, 2.0, 0.0, 4.0, "Milliseconds", new Date(start)), List.of(first.getSampleCount(),
                    first.getAverage(), first.getMinimum(), first.getMaximum(), first.getUnit(), first.getTimestamp()));
            final Metric distance = facade.listMetrics(null, "distance", NAMESPACE, 0).get(0);
            assertEquals("None", facade.getMetricStatistics(distance, 1, "None", new Date(start),
                    new Date(start + 60_000)).getDatapoints().get(0).getUnit());

            // TreeMap keyed by host value so the result compares with Map.of regardless of order.
            final Map<String, Double> sums = new TreeMap<>();
            // Period 5 puts all points of a metric into one datapoint: host a sums the even values
            // 0..24 to 156, host b the odd values 1..23 to 144.
            for (Map.Entry<Metric, GetMetricStatisticsResult> entry : facade.listAndGetMetricStatistics(null, "latency",
                    NAMESPACE, 5, null, new Date(start), new Date(start + 600_000)).entrySet()) {
                sums.put(entry.getKey().getDimensions().get(0).getValue(), entry.getValue().getDatapoints().get(0).getSum());
            }
            assertEquals(Map.of("a", 156.0, "b", 144.0), sums);
        }
    }

    /**
     * Datapoints are sorted by timestamp so that the sums line up with the minutes in order.
     */
    private static List<Datapoint> sorted(final GetMetricStatisticsResult result) {
        final List<Datapoint> datapoints = new ArrayList<>(result.getDatapoints());
        datapoints.sort(Comparator.comparing(Datapoint::getTimestamp));
        return datapoints;
    }
}
