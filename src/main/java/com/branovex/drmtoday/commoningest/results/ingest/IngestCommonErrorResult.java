/*
 * Holds the outcome of a failed ingest request: the request, its URL, the HTTP status code, the
 * reason phrase and an error string. Its human-readable text appends an "ERROR occurred:" marker,
 * the status line and the error string to the base header.
 */
package com.branovex.drmtoday.commoningest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;

public class IngestCommonErrorResult extends IngestCommonResult {
  public final int statusCode;
  public final String reasonPhrase;
  public final String errorString;

  public IngestCommonErrorResult(IngestRequest requestObject, String requestURL, int statusCode, String reasonPhrase, String errorString) {
    super(requestObject, requestURL);
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
    this.errorString = errorString;
  }

  @Override
  public String toString() {
    // toString leaves out requestURL. The URL appears only in the human-readable text, through the
    // base header.
    final StringBuilder sb = new StringBuilder("IngestCommonErrorResult{");
    sb.append("requestObject=").append(requestObject);
    sb.append(", statusCode=").append(statusCode);
    sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
    sb.append(", errorString='").append(errorString).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    ret.append(super.toHumanReadableString());
    ret.append("ERROR occurred:\n");
    ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");
    // The error string is appended as given, so a null value prints as "null".
    ret.append("Error string: ").append(errorString).append("\n");
    return ret.toString();
  }
}
