/*
 * Records a remove request that ended in an exception. It keeps the error message and throwable as
 * public final fields next to the request and URL held by the RemoveCommonResult base.
 */
package com.branovex.drmtoday.commoningest.results.delete;

import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;

public class RemoveCommonExceptionResult extends RemoveCommonResult {
  public final String message;
  public final Throwable exception;

  public RemoveCommonExceptionResult(RemoveRequest removeRequest, String requestURL, String message, Throwable exception) {
    super(removeRequest, requestURL);
    this.message = message;
    this.exception = exception;
  }

  @Override
  public String toString() {
    // Shows the request, message and exception; the request URL passed to the base is not part of
    // this string.
    final StringBuilder sb = new StringBuilder("RemoveCommonExceptionResult{");
    sb.append("removeRequest=").append(removeRequest);
    sb.append(", message='").append(message).append('\'');
    sb.append(", exception=").append(exception);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder ret = new StringBuilder();
    // The base report comes first, then three exception lines, each ending in a newline. A null
    // message or exception is appended as the text null.
    ret.append(super.toHumanReadableString());
    ret.append("EXCEPTION occurred\n");
    ret.append("Message: ").append(message).append("\n");
    ret.append("Exception: ").append(exception).append("\n");
    return ret.toString();
  }
}
