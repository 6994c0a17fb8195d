/*
 * Records an ingest request that ended in an exception. It keeps the error message and throwable
 * as public final fields next to the request object and URL stored by IngestCommonResult.
 */
package com.branovex.drmtoday.commoningest.results.ingest;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;

public class IngestCommonExceptionResult extends IngestCommonResult {
  public final String message;
  public final Throwable exception;

  public IngestCommonExceptionResult(IngestRequest requestObject, String requestURL, String message, Throwable exception) {
    super(requestObject, requestURL);
    this.message = message;
    this.exception = exception;
  }

  @Override
  public String toString() {
    // Shows the request object, message and exception; the request URL given to the base is not
    // included.
    final StringBuilder sb = new StringBuilder("IngestCommonExceptionResult{");
    sb.append("requestObject=").append(requestObject);
    sb.append(", message='").append(message).append('\'');
    sb.append(", exception=").append(exception);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    // The base report comes first, then the exception lines, each ending in a newline. A null
    // message or exception is appended as the text null.
    ret.append(super.toHumanReadableString());
    ret.append("EXCEPTION occurred:\n");
    ret.append("Message: ").append(message).append("\n");
    ret.append("Exception: ").append(exception).append("\n");
    return ret.toString();
  }
}
