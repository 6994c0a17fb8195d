/*
 * Records a key ingest request that succeeded, holding the server's parsed save-key response
 * together with the HTTP status code and reason phrase. Its human-readable form adds a success
 * block to the base header and, optionally, the response serialized to JSON through the shared
 * JSON helper.
 */
package com.branovex.drmtoday.ingest.results.ingest;

import com.branovex.drmtoday.ingest.IngestJsonUtils;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.CENCSaveKeyResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;

/**
 * Result of an ingest that was successful.
 */
@SuppressWarnings("WeakerAccess")
public class IngestCENCSuccessResult extends IngestCENCResult
{
    public final CENCSaveKeyResponse cencSaveKeyResponse;
    public final int statusCode;
    public final String reasonPhrase;


    public IngestCENCSuccessResult(KeyObjectCENC requestObject, String requestURL,
                                   CENCSaveKeyResponse cencSaveKeyResponse,
                                int statusCode, String reasonPhrase)
    {
        super(requestObject, requestURL);
        this.cencSaveKeyResponse = cencSaveKeyResponse;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("IngestCENCSuccessResult{");
        sb.append("requestObject=").append(requestObject);
        sb.append(", cencSaveKeyResponse=").append(cencSaveKeyResponse);
        sb.append(", statusCode=").append(statusCode);
        sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toHumanReadableString()
    {
        // The inherited no-argument form delegates with the flag on, so a caller holding only the
        // base type still gets the response printed.
        return toHumanReadableString(true);
    }

    public String toHumanReadableString(final boolean printResponse)
    {
        final StringBuilder ret = new StringBuilder();

        ret.append(super.toHumanReadableString());
        ret.append("SUCCESS\n");
        ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");

        // With the flag off, output stops at the status line. With it on, the JSON is appended
        // after a label line and gets no trailing newline from this method.
        if (printResponse) {
            ret.append("CENCSaveKeyResponse: \n")
                    .append(IngestJsonUtils.serializeObjectToJsonString(cencSaveKeyResponse));
        }

        return ret.toString();
    }
}
