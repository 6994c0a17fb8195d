/*
 * Abstract base for the outcome of one key ingest. It holds the key object sent and the URL
 * requested, and writes the header that the subclass human-readable forms extend.
 */
package com.branovex.drmtoday.ingest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;

/**
 * Used to save individual CENC ingest requests/results
 */
public abstract class IngestCENCResult
{
    public final KeyObjectCENC requestObject;
    public final String requestURL;

    protected IngestCENCResult(KeyObjectCENC requestObject,  String requestURL)
    {
        this.requestObject = requestObject;
        this.requestURL = requestURL;
    }

    /**
     * @return human-readable, multi-line {@link String} representation of this result
     */
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        // The separator marks the start of each result once results are joined into one report;
        // the key object is printed through its own toString.
        ret.append("-----------------------\n");
        ret.append("Ingest with KeyObject: ").append(requestObject).append("\n");
        ret.append("Request URL: ").append(requestURL).append("\n");

        return ret.toString();
    }
}
