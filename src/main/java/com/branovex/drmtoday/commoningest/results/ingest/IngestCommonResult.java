/*
 * Abstract base for ingest results. It keeps the ingest request and its URL, and builds the header
 * that each subclass's human-readable text begins with.
 */
package com.branovex.drmtoday.commoningest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;

public abstract class IngestCommonResult {
  public final IngestRequest requestObject;
  public final String requestURL;

  protected IngestCommonResult(IngestRequest requestObject, String requestURL) {
    this.requestObject = requestObject;
    this.requestURL = requestURL;
  }


  /**
   * Writes a dashed separator, then the request's toString, then the URL, each on its own line.
   */
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    ret.append("-----------------------\n");
    ret.append("Ingest with IngestRequestCommon: ").append(requestObject).append("\n");
    ret.append("Request URL: ").append(requestURL).append("\n");
    return ret.toString();
  }
}
