/*
 * Immutable holder for one received SQS message, with its decoded body and type and the endpoint,
 * queue URL and receipt handle needed to delete it later. The receiver facade builds these from
 * raw SQS messages, and when deleting it groups them by the endpoint and queue URL stored here.
 */
package com.branovex.aws.sqs.api;

import java.util.UUID;

/**
 * Parsed SQS message ready to be processed. Contains message string and its type so it can be
 * easily dispatched to the correct handler using {@link SqsMessageType}
 */
public class SqsReceiverMessage {

  private final String endpoint;
  private final String queueUrl;
  private final SqsMessageType sqsMessageType;
  private final String message;
  /**
   * Comes from the SQS message id; the service keys its delete map by it and the batch delete uses
   * it as the entry id.
   */
  private final UUID id;
  private final String receiptHandle;

  public SqsReceiverMessage(String endpoint, String queueUrl, SqsMessageType sqsMessageType,
                            String message, UUID id, String receiptHandle) {
    this.endpoint = endpoint;
    this.queueUrl = queueUrl;
    this.sqsMessageType = sqsMessageType;
    this.message = message;
    this.id = id;
    this.receiptHandle = receiptHandle;
  }

  public SqsMessageType getSqsMessageType() {
    return sqsMessageType;
  }

  public String getMessage() {
    return message;
  }

  public UUID getId() {
    return id;
  }

  public String getReceiptHandle() {
    return receiptHandle;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public String getQueueUrl() {
    return queueUrl;
  }

  @Override
  public String toString() {
    // The message body is left out, so logs show only routing and identity fields.
    final StringBuilder sb = new StringBuilder("SqsReceiverMessage{");
    sb.append("endpoint='").append(endpoint).append('\'');
    sb.append(", queueUrl='").append(queueUrl).append('\'');
    sb.append(", sqsMessageType=").append(sqsMessageType);
    sb.append(", id=").append(id);
    sb.append(", receiptHandle='").append(receiptHandle).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
