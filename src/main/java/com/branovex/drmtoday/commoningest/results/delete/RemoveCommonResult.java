/*
 * Abstract base for remove results. It keeps the remove request and its URL, and builds the header
 * that each subclass's human-readable text starts with.
 */
package com.branovex.drmtoday.commoningest.results.delete;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;

public abstract class RemoveCommonResult {
  public final RemoveRequest removeRequest;
  public final String requestURL;

  protected RemoveCommonResult(RemoveRequest removeRequest, String requestURL) {
    this.removeRequest = removeRequest;
    this.requestURL = requestURL;
  }

  /**
   * Writes a dashed separator, then the request's toString, then the URL, each on its own line.
   */
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    ret.append("----------\n");
    ret.append("Delete of: ").append(removeRequest).append("\n");
    ret.append("Request URL: ").append(requestURL).append("\n");
    return ret.toString();
  }
}
