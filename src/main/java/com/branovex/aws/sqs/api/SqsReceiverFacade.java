package com.branovex.aws.sqs.api;

import java.util.Collection;
import java.util.List;

/**
 * Facade for interacting with a AWS SQS queue. Handles all the magic related to serialization,
 * building AWS request etc.
 */
public interface SqsReceiverFacade {

  /**
   * Retrieves messages from queue. Make sure that either {@link #deleteMessages(Collection)} or
   * {@link #purgeQueue()} is called after the messages were processed.
   *
   * @param maximumNumberOfMessages maximum number of messages to get from a single queue
   * @param waitTimeSeconds         SQS receiveMessage parameter
   * @return list of parsed messages from the queue
   * @throws SqsFacadeException if SQS request fails
   */
  List<SqsReceiverMessage> receiveMessages(int maximumNumberOfMessages, Integer waitTimeSeconds)
      throws SqsFacadeException;

  /**
   * Removes messages from queue.
   *
   * @param messages messages received from {@link #receiveMessages(int maximumNumberOfMessages, Integer waitTimeSeconds)}
   * @throws SqsFacadeException if SQS request fails
   */
  void deleteMessages(Collection<SqsReceiverMessage> messages) throws SqsFacadeException;

  /**
   * Removes all messages from queue
   * @throws SqsFacadeException if SQS request fails
   */
  void purgeQueue() throws SqsFacadeException;
}
