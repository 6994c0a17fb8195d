/*
 * Records a key ingest request that the server answered with an error. It keeps the HTTP status
 * code, the reason phrase and an error string alongside the key object and URL held by the base
 * class.
 */
package com.branovex.drmtoday.ingest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;

/**
 * Result of an ingest that was not successful, but produced an error by the server.
 */
public class IngestCENCErrorResult extends IngestCENCResult
{
    public final int statusCode;
    public final String reasonPhrase;
    /**
     * Extra error text kept apart from the reason phrase; it is printed verbatim in both string
     * forms.
     */
    public final String errorString;


    public IngestCENCErrorResult(KeyObjectCENC requestObject, String requestURL,
                                 int statusCode, String reasonPhrase,
                                 String errorString)
    {
        super(requestObject, requestURL);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.errorString = errorString;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("IngestCENCErrorResult{");
        sb.append("requestObject=").append(requestObject);
        sb.append(", statusCode=").append(statusCode);
        sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
        sb.append(", errorString='").append(errorString).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        // The base header comes first, then the error block, so the output reads: separator, key
        // object, URL, error marker, status line, error string.
        ret.append(super.toHumanReadableString());
        ret.append("ERROR occurred:\n");
        ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");
        ret.append("Error string: ").append(errorString).append("\n");

        return ret.toString();
    }
}
