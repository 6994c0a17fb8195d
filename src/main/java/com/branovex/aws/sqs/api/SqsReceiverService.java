package com.branovex.aws.sqs.api;

/**
 * High level component responsible for using {@link SqsReceiverFacade} and {@link SqsMessageHandler}.
 * <p/>
 * It receives messages from the queues and dispatches them to the correct handlers
 * based on the message type. Messages for which a handler failed, or no handler is registered, will not be removed.
 * Other messages will be deleted from the queues.
 */
public interface SqsReceiverService {

  /**
   * Receive new batch of messages from sqs queues and process them by the registered
   * {@link SqsMessageHandler} implementations.
   */
  void receive();
}
