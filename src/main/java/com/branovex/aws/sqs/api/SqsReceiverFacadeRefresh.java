package com.branovex.aws.sqs.api;

/**
 * Extends {@link SqsReceiverFacade} with method for refreshing the queue list
 */
public interface SqsReceiverFacadeRefresh extends SqsReceiverFacade {
  /**
   * Refresh list of queues which are used by the implementation
   */
  void refreshQueueUrls();
}
