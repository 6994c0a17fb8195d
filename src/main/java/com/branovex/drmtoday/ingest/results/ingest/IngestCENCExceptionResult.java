/*
 * Result of a CENC ingest that ended in an exception. The IngestCENCResult base keeps the
 * KeyObjectCENC and request URL, and this class adds the error message and throwable as public
 * final fields. Both reports extend the base output with the error details.
 */
package com.branovex.drmtoday.ingest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;

/**
 * Result of an ingest that could not be done because of an exception (e.g. the login failed).
 */
public class IngestCENCExceptionResult extends IngestCENCResult
{
    public final String message;
    public final Throwable exception;


    public IngestCENCExceptionResult(KeyObjectCENC requestObject, String requestURL,
                                     String message, Throwable exception)
    {
        super(requestObject, requestURL);
        this.message = message;
        this.exception = exception;
    }


    @Override
    public String toString()
    {
        // Lists the request object, message and exception; the request URL passed to the base is
        // not included here.
        final StringBuilder sb = new StringBuilder("IngestCENCExceptionResult{");
        sb.append("requestObject=").append(requestObject);
        sb.append(", message='").append(message).append('\'');
        sb.append(", exception=").append(exception);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        // The base report is written first, so the exception lines follow the normal ingest
        // details. StringBuilder prints null fields as the text null.
        ret.append(super.toHumanReadableString());
        ret.append("EXCEPTION occurred:\n");
        ret.append("Message: ").append(message).append("\n");
        ret.append("Exception: ").append(exception).append("\n");

        return ret.toString();
    }
}
