/*
 * Declares read operations on S3 objects: listing by prefix, looking up one summary or object,
 * reading an object's bytes, and logging buckets. S3FacadeImpl implements it against one
 * configured bucket.
 */
package com.branovex.aws.s3.api;

import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.List;

import javax.annotation.Nonnull;

public interface S3Facade {

    List<S3ObjectSummary> listObjects(final String prefix);

    S3ObjectSummary getObjectSummary(final String location) throws S3FacadeException;

    @Nonnull
    S3Object getObject(final String key) throws S3FacadeException;

    @Nonnull
    byte[] getObjectContent(final String location) throws S3FacadeException;

    void dumpBuckets();
}
