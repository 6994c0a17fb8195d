/*
 * Holds the outcome of a successful ingest: the request and the response, each both as an object
 * and as a raw string, plus the URL, status code and reason phrase. Its human-readable text adds a
 * "SUCCESS" marker and the status line to the base header. By default it also adds the raw request
 * and response strings.
 */
package com.branovex.drmtoday.commoningest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponse;

public class IngestCommonSuccessResult extends IngestCommonResult {
  public final IngestResponse responseObject;
  public final int statusCode;
  public final String reasonPhrase;
  /**
   * The human-readable output prints these two strings exactly as the caller supplied them. They
   * are not serialized again from the objects.
   */
  public final String requestString;
  public final String responseString;

  /**
   * Parameters come in this order: request, requestString, requestURL, response, responseString,
   * status, reason. Several String arguments sit next to each other, so swapping two of them still
   * compiles.
   */
  public IngestCommonSuccessResult(IngestRequest requestObject, String requestString, String requestURL, IngestResponse responseObject, String responseString, int statusCode, String reasonPhrase) {
    super(requestObject, requestURL);
    this.requestString = requestString;
    this.responseObject = responseObject;
    this.responseString = responseString;
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("IngestCENCSuccessResult{");
    sb.append("requestObject=").append(requestObject);
    sb.append(", requestString=").append(requestString);
    sb.append(", responseObject=").append(responseObject);
    sb.append(", responseString=").append(responseString);
    sb.append(", statusCode=").append(statusCode);
    sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    // The no-argument form always includes both raw strings. Pass false to the overload to stop
    // after the status line.
    return toHumanReadableString(true);
  }

  public String toHumanReadableString(boolean printResponse) {
    StringBuilder ret = new StringBuilder();
    ret.append(super.toHumanReadableString());
    ret.append("SUCCESS\n");
    ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");
    if (printResponse) {
      ret.append("IngestRequest: \n").append(requestString).append("\n");
      ret.append("IngestResponse: \n").append(responseString).append("\n");
    }
    return ret.toString();
  }

}
