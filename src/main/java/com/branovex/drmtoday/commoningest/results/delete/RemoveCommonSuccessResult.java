/*
 * Holds the outcome of a successful remove: the request, the parsed response, the URL, the status
 * code and the reason phrase. Its human-readable text is the base header plus the status line. By
 * default it also includes JSON dumps of both the request and the response, made through
 * IngestJsonUtils.
 */
package com.branovex.drmtoday.commoningest.results.delete;

import com.branovex.drmtoday.ingest.IngestJsonUtils;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponse;

public class RemoveCommonSuccessResult extends RemoveCommonResult {
  public final RemoveResponse removeResponse;
  public final int statusCode;
  public final String reasonPhrase;

  public RemoveCommonSuccessResult(RemoveRequest removeRequest, RemoveResponse removeResponse, String requestURL, int statusCode, String reasonPhrase) {
    super(removeRequest, requestURL);
    this.removeResponse = removeResponse;
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("RemoveCommonSuccessResult{");
    sb.append("removeRequest=").append(removeRequest);
    sb.append(", removeResponse=").append(removeResponse);
    sb.append(", statusCode=").append(statusCode);
    sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    // The no-argument form always includes both JSON dumps. A caller who wants only the header and
    // status line must call the boolean overload with false.
    return toHumanReadableString(true);
  }

  public String toHumanReadableString(boolean printResponse) {
    StringBuilder ret = new StringBuilder();
    ret.append(super.toHumanReadableString());
    ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");

    // No success marker line is written here. When printResponse is false, the text ends right
    // after the status line.
    if (printResponse) {
      ret.append("IngestRequest: \n").append(IngestJsonUtils.serializeObjectToJsonString(removeRequest)).append("\n");
      ret.append("IngestResponse: \n").append(IngestJsonUtils.serializeObjectToJsonString(removeResponse)).append("\n");
    }
    return ret.toString();
  }
}
