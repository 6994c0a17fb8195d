/*
 * Puts the AWS CloudWatch client behind the facade interface. Spring sets the credentials,
 * endpoint and unit mapping, and afterPropertiesSet then builds the client that every other method
 * uses, so a call made before it fails on a null client. putMetricData splits data into blocks of
 * at most 20, and putMetricDataBlock rewrites each datum's unit through fixUnits before sending.
 * listMetrics follows next-page tokens and can trim to maxResults, and listAndGetMetricStatistics
 * passes every listed metric to getMetricStatistics. Runtime errors from the client come back as
 * CloudWatchFacadeException.
 */
package com.branovex.aws.cloudwatch.impl;

import com.amazonaws.ResponseMetadata;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.cloudwatch.model.MetricDatum;
import com.amazonaws.services.cloudwatch.model.PutMetricDataRequest;
import com.amazonaws.services.cloudwatch.model.StandardUnit;
import com.branovex.aws.cloudwatch.api.CloudWatchFacade;
import com.branovex.aws.cloudwatch.api.CloudWatchFacadeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

public class CloudWatchFacadeImpl implements CloudWatchFacade, InitializingBean {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CloudWatchFacadeImpl.class);
	
	/**
	 * The five statistics that every getMetricStatistics request asks for. The static block fills
	 * this list once.
	 */
	private static final List<String> GETSTATISTICS_STATISTICS;
	private static final String STATISTIC_AVERAGE = "Average";
	private static final String STATISTIC_SUM = "Sum";
	private static final String STATISTIC_SAMPLECOUNT = "SampleCount";
	private static final String STATISTIC_MAXIMUM = "Maximum";
	private static final String STATISTIC_MINIMUM = "Minimum";
	
	/**
	 * Largest number of data sent in one put request. putMetricData sends a block when it reaches
	 * this size or when the input runs out.
	 */
	private static final int maximumMetricDataPacketSize = 20;

	/**
	 * String forms of every StandardUnit constant. fixUnits keeps a unit only if it appears in
	 * this set.
	 */
	private static final Set<String> allowedUnits;
	
	/**
	 * Created in afterPropertiesSet and null until then.
	 */
	private AmazonCloudWatchClient amazonCloudWatchClient;
	private AWSCredentials awsCredentials;
	private String endpoint;
	/**
	 * Keyed by the unit string a datum carries. A hit replaces that unit before the allowed-unit
	 * check.
	 */
	private Map<String, StandardUnit> unitToAllowedUnitMapping;
	
	static {
		// getMetricStatistics statistics
		GETSTATISTICS_STATISTICS = new LinkedList<String>();
		GETSTATISTICS_STATISTICS.add(STATISTIC_AVERAGE);
		GETSTATISTICS_STATISTICS.add(STATISTIC_SUM);
		GETSTATISTICS_STATISTICS.add(STATISTIC_SAMPLECOUNT);
		GETSTATISTICS_STATISTICS.add(STATISTIC_MAXIMUM);
		GETSTATISTICS_STATISTICS.add(STATISTIC_MINIMUM);
		
		// compute allowed units
		allowedUnits = new HashSet<String>();
		// The set is built from toString, so it holds the same strings that fixUnits compares and
		// then stores with setUnit.
		for (StandardUnit value : StandardUnit.values()) {
			allowedUnits.add(value.toString());
		}
	}
	
	/**
	 * Defaults to null, which is equal to the <code>AmazonCloudWatchClient</code> class.
	 * @param awsCredentials
	 */
	public void setAwsCredentials(AWSCredentials awsCredentials) {
		if (LOGGER.isDebugEnabled()) {
			if (awsCredentials == null) {
				LOGGER.debug("Using IAM role");
			} else {
				LOGGER.debug("Using awsCredentials " + awsCredentials);
			}
		}
		// Only afterPropertiesSet reads this field, so setting it later does not change a client
		// that is already built.
		this.awsCredentials = awsCredentials;
	}
	
	/**
	 * Maps from CloudWatch service units to CloudWatch allowed units.
	 * @param unitToAllowedUnitMapping
	 */
	@Required
	public void setUnitToAllowedUnitMapping(Map<String, StandardUnit> unitToAllowedUnitMapping) {
		this.unitToAllowedUnitMapping = unitToAllowedUnitMapping;
	}
	
	/**
	 * For example http://monitoring.us-east-1.amazonaws.com/
	 * 
	 * @param endpoint Set to null, if you want to use the default endpoint.
	 */
	@Required
	public void setEndpoint(String endpoint) {
		// Null, empty or whitespace-only input leaves the field as it was. The client then keeps
		// its default endpoint, and a blank call does not clear an endpoint set earlier.
		if (endpoint == null || endpoint.trim().length() == 0) {
			return;
		}
		this.endpoint = endpoint;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Non-null credentials go to the client constructor. Otherwise the no-argument constructor
		// is used, which the setter's debug log calls the IAM role case.
		if (awsCredentials != null) {
			amazonCloudWatchClient = new AmazonCloudWatchClient(awsCredentials);
		} else {
			amazonCloudWatchClient = new AmazonCloudWatchClient();
		}
		if (endpoint != null) {
			amazonCloudWatchClient.setEndpoint(endpoint);
		}
	}
	
	@Override
	public void putMetricData(String namespace, Collection<MetricDatum> metricData)
			throws CloudWatchFacadeException {
		
		// A failed block does not stop the loop. The last failure and a count are kept and thrown
		// once, after every block has been tried.
		CloudWatchFacadeException lastCloudWatchFacadeException = null;
		int cloudWatchFacadeExceptionCount = 0;
		
		List<MetricDatum> metricDataBlock = new ArrayList<MetricDatum>(maximumMetricDataPacketSize);
		Iterator<MetricDatum> iterator = metricData.iterator();
		while (iterator.hasNext()) {
			metricDataBlock.add(iterator.next());
			
			// The block keeps filling until it holds 20 data or the last element has been added.
			// For example, 45 data go out as 20, 20 and 5, and an empty collection sends nothing
			// and returns normally.
			if (iterator.hasNext() && metricDataBlock.size() < maximumMetricDataPacketSize) {
				continue;
			}
			
			// got a block
			
			try {
				putMetricDataBlock(namespace, metricDataBlock);
			} catch (CloudWatchFacadeException cloudWatchFacadeException) {
				LOGGER.error("Caught CloudwatchFacadeException, but trying to continue with the rest of the metric data", cloudWatchFacadeException);
				LOGGER.error("Lost block " + metricDataBlock + " due to last exception");
				
				lastCloudWatchFacadeException = cloudWatchFacadeException;
				cloudWatchFacadeExceptionCount++;
			}
			// The block is cleared whether the send succeeded or failed, so each new block starts
			// empty.
			metricDataBlock.clear();
		}
		
		if (lastCloudWatchFacadeException != null) {
			// Only the last cause is attached here, and earlier failures appear only in the error
			// log.
			throw new CloudWatchFacadeException("Last CloudwatchFacadeException of " + cloudWatchFacadeExceptionCount, lastCloudWatchFacadeException);
		}

	}
	
	/**
	 * Sends the whole collection in one request with no splitting, so a direct caller must keep it
	 * within the size limit.
	 */
	public void putMetricDataBlock(String namespace, Collection<MetricDatum> metricData) throws CloudWatchFacadeException {
		PutMetricDataRequest putMetricDataRequest = new PutMetricDataRequest();
		putMetricDataRequest.setNamespace(namespace);
		putMetricDataRequest.setMetricData(metricData);
		// fixUnits changes the unit on the caller's MetricDatum objects in place, and the request
		// already built above sends those same objects with the rewritten units.
		fixUnits(metricData);
		
		try {
			amazonCloudWatchClient.putMetricData(putMetricDataRequest);
		
			// The request id is read from the client's cached response metadata for this request
			// and is used only in the info log.
			ResponseMetadata cachedResponseMetadata = amazonCloudWatchClient.getCachedResponseMetadata(putMetricDataRequest);
			LOGGER.info("Added metricData to cloudwatch. The returned requestId was: " + cachedResponseMetadata.getRequestId());
		} catch (RuntimeException runtimeException) {
			throw new CloudWatchFacadeException("Caught Exception while trying to put metric data", runtimeException);
		}
	}
	
	@Override
	public List<Metric> listMetrics(Map<String, String> dimensions, String key, String namespace, int maxResults) throws CloudWatchFacadeException {
		LinkedList<Metric> ret = new LinkedList<Metric>();

		// The token is null for the first page, and each later request carries the token returned
		// by the page before it.
		String nextToken = null;
		do {
			ListMetricsRequest listMetricsRequest = new ListMetricsRequest();
			// The filter is rebuilt from the same map on every page. A null or empty map leaves
			// the request unfiltered.
			List<DimensionFilter> dimensionsFilter = createDimensionsFilter(dimensions);
			if (dimensionsFilter != null && dimensionsFilter.size() > 0) {
				listMetricsRequest.setDimensions(dimensionsFilter);
			}
			if (key != null) {
				listMetricsRequest.setMetricName(key);
			}
			if (namespace != null) {
				listMetricsRequest.setNamespace(namespace);
			}
			if (nextToken != null) {
				listMetricsRequest.setNextToken(nextToken);
			}
			ListMetricsResult listMetricsResult;
			try { 
				listMetricsResult = amazonCloudWatchClient.listMetrics(listMetricsRequest);
			} catch (RuntimeException runtimeException) {
				throw new CloudWatchFacadeException("Caught Exception while trying to fetch listMetrics with dimensions=" + dimensions + ", key=" + key + ", namespace=" + namespace);
			}
			
			if (listMetricsResult.getMetrics() != null) {
				LOGGER.debug("Adding " + listMetricsResult.getMetrics().size() + " results from listMetricsResult");
				ret.addAll(listMetricsResult.getMetrics());
			} else {
				LOGGER.warn("listMetrics call contained null metrics");
			}
			
			// A maxResults of zero or less means there is no cap. With maxResults 50 and pages of
			// 30, the first page keeps 30; the second brings the total to 60, which is trimmed
			// from the end to 50, and the loop stops without following further tokens.
			if (maxResults > 0) {
				while (ret.size() > maxResults) {
					ret.removeLast();
				}
				if (ret.size() == maxResults) {
					break;
				}
			}
			
			// A null or blank token ends the loop, so a page with no token is the last one
			// fetched.
			nextToken = listMetricsResult.getNextToken();
		} while (nextToken != null && nextToken.trim().length() > 0);
		
		return ret;
	}
	
	@Override
	public GetMetricStatisticsResult getMetricStatistics(Metric metric, int periodInMinutes, String unit, Date startTime, Date endTime) throws CloudWatchFacadeException {
		GetMetricStatisticsRequest metricStatisticsRequest = new GetMetricStatisticsRequest();
		metricStatisticsRequest.setDimensions(metric.getDimensions());
		metricStatisticsRequest.setNamespace(metric.getNamespace());
		metricStatisticsRequest.setMetricName(metric.getMetricName());
		// When unit is null, the request carries no unit.
		if (unit != null) {
			metricStatisticsRequest.setUnit(unit);
		}
		// The caller passes minutes but the request takes seconds, so 5 becomes 300.
		metricStatisticsRequest.setPeriod(periodInMinutes * 60); // periodInSeconds
		metricStatisticsRequest.setStartTime(startTime);
		metricStatisticsRequest.setEndTime(endTime);
		metricStatisticsRequest.setStatistics(GETSTATISTICS_STATISTICS);
		
		try {
			return amazonCloudWatchClient.getMetricStatistics(metricStatisticsRequest);
		} catch (RuntimeException runtimeException) {
			throw new CloudWatchFacadeException("Caught Exception while trying to execute getMetricStatistics", runtimeException);
		}
	}
	
	@Override
	public Map<Metric, GetMetricStatisticsResult> listAndGetMetricStatistics(Map<String, String> dimensions, String key, String namespace, int periodInMinutes, String unit, Date startTime, Date endTime) throws CloudWatchFacadeException {
		// A cap of 0 lists every page of matching metrics. One statistics call follows for each
		// metric, and the first failure ends the method without returning a partial map.
		List<Metric> metrics = listMetrics(dimensions, key, namespace, 0);

		Map<Metric, GetMetricStatisticsResult> ret = new HashMap<Metric, GetMetricStatisticsResult>();
		for (Metric metric : metrics) {
			GetMetricStatisticsResult metricStatistics = getMetricStatistics(metric, periodInMinutes, unit, startTime, endTime);
			ret.put(metric, metricStatistics);
		}
		
		return ret;
	}

	/**
	 * Replaces disallowed units.
	 * @param metricData
	 */
	private void fixUnits(Collection<MetricDatum> metricData) {
		for (MetricDatum metricDatum : metricData) {
			String unit = metricDatum.getUnit();
			
			// map unit
			StandardUnit mappedUnit = unitToAllowedUnitMapping.get(unit);
			if (mappedUnit != null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Unit '" + mappedUnit + "' is used instead of '" + unit + "'");
				}
				unit = mappedUnit.toString();
			}
			
			// check if the unit is allowed
			if (allowedUnits.contains(unit)) {
				metricDatum.setUnit(unit);
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.warn("Unit '" + unit + "' is not an allowed unit mapping. Using 'None' instead");
				}
				metricDatum.setUnit("None");
			}
		}
	}

	private static List<DimensionFilter> createDimensionsFilter(
			Map<String, String> dimensions) {
		// Always returns a list, which is empty when the map is null, so the caller needs only the
		// size check. Each entry becomes one filter, taking its name from the key and its value
		// from the value.
		List<DimensionFilter> dimensionsFilter = new LinkedList<DimensionFilter>();
		
		if (dimensions != null) {
			for (Map.Entry<String, String> dimensionsEntry : dimensions.entrySet()) {
				DimensionFilter dimensionFilter = new DimensionFilter();
				dimensionFilter.setName(dimensionsEntry.getKey());
				dimensionFilter.setValue(dimensionsEntry.getValue());
				dimensionsFilter.add(dimensionFilter);
			}
		}
		return dimensionsFilter;
	}

}
