/*
 * Contract for sending metric data to CloudWatch, listing metrics by dimensions, name and
 * namespace, and fetching statistics for one metric or for every listed metric. Each method
 * reports failure only through the checked CloudWatchFacadeException.
 */
package com.branovex.aws.cloudwatch.api;

import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.cloudwatch.model.MetricDatum;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CloudWatchFacade {
	
	void putMetricData(String namespace, Collection<MetricDatum> metricData) throws CloudWatchFacadeException;

	List<Metric> listMetrics(Map<String, String> dimensions, String key, String namespace, int maxResults) throws CloudWatchFacadeException;
	
	GetMetricStatisticsResult getMetricStatistics(Metric metric, int periodInMinutes, String unit, Date startTime, Date endTime) throws CloudWatchFacadeException;
	
	Map<Metric, GetMetricStatisticsResult> listAndGetMetricStatistics(Map<String, String> dimensions, String key, String namespace, int periodInMinutes, String unit, Date startTime, Date endTime) throws CloudWatchFacadeException;
	
}
