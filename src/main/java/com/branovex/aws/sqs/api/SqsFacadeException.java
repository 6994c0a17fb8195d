/*
 * Unchecked exception that the SQS facades throw when a request, a wait or a delete fails,
 * optionally wrapping its cause.
 */
package com.branovex.aws.sqs.api;

/**
 * Exception thrown by the SQS facades.
 */
public class SqsFacadeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public SqsFacadeException(String message) {
    super(message);
  }

  public SqsFacadeException(String message, Throwable cause) {
    super(message, cause);
  }
}
