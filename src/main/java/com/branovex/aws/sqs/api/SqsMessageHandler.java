package com.branovex.aws.sqs.api;

import java.util.List;

/**
 * Component responsible for handling concrete {@link SqsReceiverMessage}.
 * <p/>
 * It tells what kind of message it processes by returning types in {@link #getHandlerTypes()}.
 * This way, the handler has to handle all messages with types in the list.
 */
public interface SqsMessageHandler {

  /**
   * Handles list of {@link SqsReceiverMessage}.
   *
   * @param sqsMessage parsed message from a SQS queue
   * @return object with information about the result of handling messages
   */
  SqsMessageHandlerResult handleMessages(List<SqsReceiverMessage> sqsMessage);

  /**
   * @return types of the messages which this handler will process
   */
  List<SqsMessageType> getHandlerTypes();
}
