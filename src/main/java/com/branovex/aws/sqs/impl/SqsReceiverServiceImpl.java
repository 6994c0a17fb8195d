/*
 * Runs one receive cycle: it pulls a batch through the receiver facade, groups the messages by
 * type, passes each group to every handler registered for that type, and then deletes all messages
 * that no handler reported as failed. Handlers are indexed by type once, when they are set. A
 * message is kept on its queue when any handler fails it, when a handler throws for its group, or
 * when no handler exists for its type; kept messages become visible again after the facade's
 * visibility timeout.
 */
package com.branovex.aws.sqs.impl;

import com.branovex.aws.sqs.api.SqsFacadeException;
import com.branovex.aws.sqs.api.SqsMessageHandler;
import com.branovex.aws.sqs.api.SqsMessageHandlerResult;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverFacade;
import com.branovex.aws.sqs.api.SqsReceiverMessage;
import com.branovex.aws.sqs.api.SqsReceiverService;
import com.branovex.drmtoday.util.CollectionUtils;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of {@link SqsReceiverService}.
 */
public class SqsReceiverServiceImpl implements SqsReceiverService {

  private static final Logger LOGGER = LoggerFactory.getLogger(SqsReceiverServiceImpl.class);

  /**
   * Checked in the setter to lie between 1 and 10.
   */
  private int maximumNumberOfMessages;

  private int waitTimeSeconds;

  private SqsReceiverFacade sqsReceiverFacade;

  /**
   * One type can map to several handlers, and a handler is entered once for each type it declares;
   * the list multimap keeps duplicates and registration order.
   */
  private final ListMultimap<SqsMessageType, SqsMessageHandler> messageHandlers = Multimaps.newListMultimap(new HashMap<>(), ArrayList::new);

  @Required
  public void setMessageHandlers(List<SqsMessageHandler> messageHandlers) {
    for (SqsMessageHandler messageHandler : messageHandlers) {
      List<SqsMessageType> handlerTypes = messageHandler.getHandlerTypes();
      for (SqsMessageType handlerType: handlerTypes) {
        LOGGER.info("Registering handler for type " + handlerType);
        this.messageHandlers.put(handlerType, messageHandler);
      }
    }
  }

  @Required
  public void setSqsReceiverFacade(SqsReceiverFacade sqsReceiverFacade) {
    this.sqsReceiverFacade = sqsReceiverFacade;
  }

  @Required
  public void setMaximumNumberOfMessages(int maximumNumberOfMessages) {
    // For example, 0 or 11 is rejected when the setter is called, before any receive runs.
    if (maximumNumberOfMessages < 1 || maximumNumberOfMessages > 10) {
      throw new IllegalArgumentException("Maximum number of messages has to be between 1 and 10");
    }
    this.maximumNumberOfMessages = maximumNumberOfMessages;
  }

  @Required
  public void setWaitTimeSeconds(int waitTimeSeconds) {
    this.waitTimeSeconds = waitTimeSeconds;
  }

  @Override
  public void receive() {
    List<SqsReceiverMessage> sqsMessages;
    try {
      // A receive failure ends the cycle with nothing handled or deleted.
      sqsMessages = sqsReceiverFacade.receiveMessages(maximumNumberOfMessages, waitTimeSeconds);
    } catch (SqsFacadeException e) {
      LOGGER.error("::receive: Exception while receiving and deleting messages from queue", e);
      return;
    }
    // Starts as every received message and shrinks as failures are removed; whatever is left gets
    // deleted. Collectors.toMap throws IllegalStateException if two messages share an id.
    final Map<UUID, SqsReceiverMessage> toDelete = sqsMessages.stream().collect(Collectors.toMap(SqsReceiverMessage::getId, sqsMessage -> sqsMessage));
    LOGGER.debug("::receive: Received {} messages from queue", sqsMessages.size());
    LOGGER.trace("::receive: Messages: {}", sqsMessages);
    // group messages based on message type
    Map<SqsMessageType, List<SqsReceiverMessage>> groupedByTypeMap = sqsMessages.stream().collect(Collectors.groupingBy(SqsReceiverMessage::getSqsMessageType));
    for (Map.Entry<SqsMessageType, List<SqsReceiverMessage>> groupedMessagesEntry: groupedByTypeMap.entrySet()) {
      List<SqsReceiverMessage> sqsMessagesForType = groupedMessagesEntry.getValue();
      try {
        // Types are handled one group at a time, so a failure in one group does not affect the
        // others.
        Set<UUID> failureUUIDs = handleMessages(groupedMessagesEntry.getKey(), sqsMessagesForType);
        failureUUIDs.forEach(toDelete::remove);
      } catch (RuntimeException e) {
        LOGGER.error("::receive: Exception caught while handling messages: " + sqsMessagesForType, e);
        // don't delete any of those messages
        sqsMessagesForType.forEach(sqsMessage -> toDelete.remove(sqsMessage.getId()));
      }
    }
    try {
      // Delete failures are only logged; those messages become visible again and may be handled
      // again later.
      sqsReceiverFacade.deleteMessages(toDelete.values());
    } catch (SqsFacadeException e) {
      LOGGER.error("::receive: Exception caught while trying to delete messages", e);
    }
  }

  /**
   * Returns the union of failures across all handlers for the type, so a message is deleted only
   * if no handler fails it. For example, if handler A fails id1 and handler B fails id2, both are
   * kept. A null result from a handler counts as full success.
   */
  private Set<UUID> handleMessages(SqsMessageType sqsMessageType, List<SqsReceiverMessage> sqsMessages) {
    Set<UUID> failedMessageUUIDs = new HashSet<>();
    List<SqsMessageHandler> sqsMessageHandlers = messageHandlers.get(sqsMessageType);
    // A multimap get returns an empty list for an unknown type, so every message in the group is
    // marked failed and the loop below does nothing.
    if (CollectionUtils.isEmpty(sqsMessageHandlers)) {
      LOGGER.error("No handlers for messages: " + sqsMessages);
      // keep them on the queue
      sqsMessages.forEach(sqsMessage -> failedMessageUUIDs.add(sqsMessage.getId()));
    }
    for (SqsMessageHandler sqsMessageHandler : sqsMessageHandlers) {
      SqsMessageHandlerResult sqsMessageHandlerResult = sqsMessageHandler.handleMessages(sqsMessages);
      if (sqsMessageHandlerResult != null) {
        // add messages on which this message handler failed
        failedMessageUUIDs.addAll(sqsMessageHandlerResult.getFailureMessageIds());
      }
    }
    return failedMessageUUIDs;
  }
}
