/*
 * Immutable bundle of an id, an SqsMessageType and a message string. It only stores and prints
 * them and does no validation, so any of the three may be null.
 */
package com.branovex.aws.sqs.api;

import java.util.UUID;

/**
 * A message to send over SQS, with the type its receivers dispatch it by.
 */
public class SqsSenderMessage {

  private final UUID id;
  private final SqsMessageType sqsMessageType;
  private final String message;

  public SqsSenderMessage(UUID id, SqsMessageType sqsMessageType, String message) {
    this.id = id;
    this.sqsMessageType = sqsMessageType;
    this.message = message;
  }

  public UUID getId() {
    return id;
  }

  public SqsMessageType getSqsMessageType() {
    return sqsMessageType;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SqsSenderMessage{");
    // The string includes the full message text and the type's own toString output.
    sb.append("id=").append(id);
    sb.append(", sqsMessageType=").append(sqsMessageType);
    sb.append(", message='").append(message).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
