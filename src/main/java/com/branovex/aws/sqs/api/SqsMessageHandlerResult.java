package com.branovex.aws.sqs.api;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Result of handling a sqs message. Contains information about last attempt to handle messages.
 * Only messageIds have to be stored since messages will be removed from queues using messageIds.
 */
public class SqsMessageHandlerResult {

  /**
   * Sets, so an id reported twice counts once. An id reported both ways sits in both sets; the
   * service reads only the failure set, so it is kept on the queue.
   */
  private final Set<UUID> successMessageIds = new HashSet<>();

  private final Set<UUID> failureMessageIds = new HashSet<>();

  public void addHandledMessageId(UUID messageId, boolean success) {
    if (success) {
      successMessageIds.add(messageId);
    } else {
      failureMessageIds.add(messageId);
    }
  }

  public void addHandledMessage(SqsReceiverMessage sqsMessage, boolean success) {
    this.addHandledMessageId(sqsMessage.getId(), success);
  }

  public void addHandledMessages(List<SqsReceiverMessage> sqsMessages, boolean success) {
    sqsMessages.forEach(sqsMessage -> this.addHandledMessage(sqsMessage, success));
  }

  /**
   * Returns the live set, not a copy.
   */
  public Set<UUID> getSuccessMessageIds() {
    return successMessageIds;
  }

  public Set<UUID> getFailureMessageIds() {
    return failureMessageIds;
  }
}
