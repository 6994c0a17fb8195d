/*
 * Implements S3Facade over one bucket with an AmazonS3Client, configured as a Spring bean. Setters
 * take optional credentials, an optional endpoint and the required bucket name. afterPropertiesSet
 * then builds the client, so every other method depends on it having run first. getObjectSummary
 * builds on listObjects. getObjectContent builds on getObject, which turns a 404 into
 * ObjectNotFoundException, and reads the whole stream into memory.
 */
package com.branovex.aws.s3.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.branovex.aws.s3.api.ObjectNotFoundException;
import com.branovex.aws.s3.api.S3Facade;
import com.branovex.aws.s3.api.S3FacadeException;
import com.branovex.drmtoday.util.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.CollectionUtils;

public class S3FacadeImpl implements S3Facade, InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(S3FacadeImpl.class);

    /**
     * Null until afterPropertiesSet assigns it.
     */
    private AmazonS3Client amazonS3Client;
    private AWSCredentials awsCredentials;
    private String endpoint;
    private String bucketName;

    public void setAwsCredentials(AWSCredentials awsCredentials) {
        this.awsCredentials = awsCredentials;
    }

    /**
     * Null or blank values are ignored and leave any earlier endpoint in place, so the client
     * keeps its default endpoint unless a non-blank one was set.
     */
    public void setEndpoint(String endpoint) {
        if (endpoint == null || endpoint.trim().isEmpty()) {
            return;
        }
        this.endpoint = endpoint;
    }

    @Required
    public void setBucketName(final String bucketName) {
        this.bucketName = bucketName;
    }

    @Override
    public List<S3ObjectSummary> listObjects(final String prefix) {

        ObjectListing objectListing = amazonS3Client.listObjects(bucketName, prefix);
        final List<S3ObjectSummary> objectSummaries = new ArrayList<>(objectListing.getObjectSummaries());
        // S3 returns listings in batches, so this loop follows isTruncated until the last batch
        // and gathers all summaries under the prefix.
        while (objectListing.isTruncated()) {
            objectListing = amazonS3Client.listNextBatchOfObjects(objectListing);
            objectSummaries.addAll(objectListing.getObjectSummaries());
        }
        return objectSummaries;
    }

    @Override
    @Nonnull
    public S3ObjectSummary getObjectSummary(final String location) throws S3FacadeException {

        // The location is used as a prefix, so it can match several keys. For location "a/b" with
        // keys "a/b" and "a/b2", the exact key "a/b" wins. With keys "a/b1" and "a/b2", the lookup
        // throws. A single match such as "a/b1" alone is returned as is.
        final List<S3ObjectSummary> s3ObjectSummaries = listObjects(location);
        if (CollectionUtils.isEmpty(s3ObjectSummaries)) {
            throw new ObjectNotFoundException("The object for location '" + location + "' could not be found");
        } else if (s3ObjectSummaries.size() > 1) {
            for (final S3ObjectSummary s3ObjectSummary : s3ObjectSummaries) {
                if (s3ObjectSummary.getKey().equals(location)) {
                    return s3ObjectSummary;
                }
            }
            throw new S3FacadeException("The location '" + location + "' yields more than one result");
        }

        return s3ObjectSummaries.get(0);
    }



    @Override
    @Nonnull
    public S3Object getObject(final String key) throws S3FacadeException {

        S3Object object = null;
        try {
            object = amazonS3Client.getObject(bucketName, key);
        } catch (AmazonS3Exception e) {
            // Only a 404 is turned into ObjectNotFoundException; any other S3 error propagates
            // unchanged.
            if (e.getStatusCode() != 404) {
                throw e;
            }
        }
        if (object == null) {
            throw new ObjectNotFoundException("Object for key '" + key + "'");
        }

        return object;
    }

    @Override
    @Nonnull
    public byte[] getObjectContent(final String location) throws S3FacadeException {

        S3Object object = getObject(location);

        try {
            // After a successful read the object is closed here and the variable set to null, so
            // the finally block closes it only when reading failed.
            final byte[] bytes = IOUtils.toByteArray(object.getObjectContent());
            IOUtils.safeClose(object);
            object = null;
            return bytes;
        } catch (IOException ioe) {
            throw new S3FacadeException("Caught IOException while reading the objects content", ioe);
        } finally {
            IOUtils.safeCloseWOException(object);
        }
    }

    @Override
    public void dumpBuckets() {

        final List<Bucket> buckets = amazonS3Client.listBuckets();
        for (final Bucket bucket : buckets) {
            // Each bucket is written with reflectionToString at info level.
            LOGGER.info(ToStringBuilder.reflectionToString(bucket));
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        if (awsCredentials != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.info("Using awsCredentials " + awsCredentials.getClass().getName());
            }

            amazonS3Client = new AmazonS3Client(awsCredentials);
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.info("Trying to use node roles from aws");
            }
            // The no-argument constructor leaves credentials to the SDK's default provider chain.
            amazonS3Client = new AmazonS3Client();
        }

        if (endpoint != null) {
            amazonS3Client.setEndpoint(endpoint);
        }
    }
}
