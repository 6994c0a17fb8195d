/*
 * Immutable value pairing a message type with a version. equals and hashCode both use the two
 * fields, so two instances built from the same strings find the same entry in a hash map.
 */
package com.branovex.aws.sqs.api;

import java.util.Objects;

/**
 * Type and version of an SQS message; {@link SqsMessageHandler}s are looked up by it.
 */
public class SqsMessageType {

  private final String messageType;
  private final String version;

  public SqsMessageType(String messageType, String version) {
    this.messageType = messageType;
    this.version = version;
  }

  public String getMessageType() {
    return messageType;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() is used rather than instanceof, so a subclass instance never equals a plain
    // SqsMessageType.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SqsMessageType that = (SqsMessageType) o;
    // Objects.equals lets either field be null, and two nulls count as a match.
    return Objects.equals(messageType, that.messageType) && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(messageType, version);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SqsMessageType{");
    sb.append("messageType='").append(messageType).append('\'');
    sb.append(", version='").append(version).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
