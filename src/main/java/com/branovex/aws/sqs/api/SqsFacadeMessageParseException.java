/*
 * Facade exception for a received message whose id or body cannot be parsed; the receiver deletes
 * such messages instead of returning them.
 */
package com.branovex.aws.sqs.api;

public class SqsFacadeMessageParseException extends SqsFacadeException {
  private static final long serialVersionUID = -7936854042771004741L;

  public SqsFacadeMessageParseException(String message) {
    super(message);
  }

  public SqsFacadeMessageParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
