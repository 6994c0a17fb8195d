/*
 * Holds the outcome of a failed remove request: the request, its URL, and the HTTP status code and
 * reason phrase. Its human-readable text adds an error marker and the status line after the header
 * that the base class builds.
 */
package com.branovex.drmtoday.commoningest.results.delete;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;

public class RemoveCommonErrorResult extends RemoveCommonResult {
  public final int statusCode;
  public final String reasonPhrase;

  public RemoveCommonErrorResult(RemoveRequest removeRequest, String requestURL, int statusCode, String reasonPhrase) {
    super(removeRequest, requestURL);
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("RemoveCommonErrorResult{");
    sb.append("removeRequest=").append(removeRequest);
    sb.append(", statusCode=").append(statusCode);
    sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    ret.append(super.toHumanReadableString());
    ret.append("ERROR occurred\n");
    // Only status 409 adds the extra "Key does not exist" line. Any other status, for example 404,
    // goes straight to the status line.
    if (statusCode == 409) {
      ret.append("Key does not exist\n");
    }
    ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");
    return ret.toString();
  }

}
