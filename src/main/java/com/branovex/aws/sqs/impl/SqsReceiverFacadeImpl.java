/*
 * Receives, deletes and purges SQS messages across several endpoints, each with its own client,
 * restricted to the queues whose URLs match configured regex patterns. afterPropertiesSet builds
 * the clients and then fills the endpoint-to-queue-URL map, which refreshQueueUrls later swaps out
 * as a whole. receiveMessages submits one task per queue to the executor, translates each raw
 * message from a JSON container into an SqsReceiverMessage, and deletes the ones it cannot parse
 * on the spot. deleteMessages and purgeQueue send batch deletes grouped by endpoint and queue,
 * using the receipt handles carried by the messages.
 */
package com.branovex.aws.sqs.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.DeleteMessageBatchResult;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.QueueDoesNotExistException;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.branovex.aws.sqs.api.SqsFacadeException;
import com.branovex.aws.sqs.api.SqsFacadeMessageParseException;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverFacadeRefresh;
import com.branovex.aws.sqs.api.SqsReceiverMessage;
import com.branovex.drmtoday.util.CollectionUtils;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.AsyncTaskExecutor;

/**
 * Implementation of {@link SqsReceiverFacadeRefresh}
 */
public class SqsReceiverFacadeImpl implements SqsReceiverFacadeRefresh, InitializingBean {

  private static final Logger LOGGER = LoggerFactory.getLogger(SqsReceiverFacadeImpl.class);

  /**
   * When null, afterPropertiesSet creates clients with the no-argument constructor, which the
   * setter logs as using an IAM role.
   */
  private AWSCredentials awsCredentials;

  private List<String> endpoints;

  private List<String> queueUrlPatterns;

  private AsyncTaskExecutor taskExecutor;

  /**
   * One client per endpoint URL, filled only in afterPropertiesSet and only read afterwards; the
   * receive and delete paths look clients up by the endpoint string.
   */
  private final Map<String, AmazonSQSClient> amazonSQSClients = new HashMap<>();

  /**
   * Endpoint to matching queue URLs. Refreshes build a new map and assign it in a single write, so
   * receive tasks read either the old map or the new one, never a half-built map.
   */
  private volatile Map<String, List<String>> queueUrls;

  /**
   * Sent with every receive request, so a received message stays hidden from other consumers for
   * this many seconds unless it is deleted first.
   */
  private int visibilityTimeout;

  public void setAwsCredentials(AWSCredentials awsCredentials) {
    if (LOGGER.isDebugEnabled()) {
      if (awsCredentials == null) {
        LOGGER.debug("Using IAM role");
      } else {
        LOGGER.debug("Using awsCredentials " + awsCredentials.getClass().getName());
      }
    }
    this.awsCredentials = awsCredentials;
  }

  @Required
  public void setEndpoints(List<String> endpoints) {
    this.endpoints = endpoints;
  }

  @Required
  public void setQueueUrlPatterns(List<String> queueUrlPatterns) {
    this.queueUrlPatterns = queueUrlPatterns;
  }

  @Required
  public void setVisibilityTimeout(int visibilityTimeout) {
    this.visibilityTimeout = visibilityTimeout;
  }

  @Required
  public void setTaskExecutor(AsyncTaskExecutor taskExecutor) {
    this.taskExecutor = taskExecutor;
  }

  /**
   * Clients must exist before the refresh runs, because the refresh walks the client map to list
   * queues.
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    for (String endpoint : endpoints) {
      AmazonSQSClient amazonSQSClient;
      if (awsCredentials != null) {
        amazonSQSClient = new AmazonSQSClient(awsCredentials);
      } else {
        amazonSQSClient = new AmazonSQSClient();
      }
      amazonSQSClient.setEndpoint(endpoint);
      amazonSQSClients.put(endpoint, amazonSQSClient);
    }
    refreshQueueUrls();
  }

  /**
   * Runtime failures are only logged, so a failed refresh leaves the previous queue map in place
   * and the caller is not interrupted.
   */
  @Override
  public void refreshQueueUrls() {
    try {
      doRefreshQueueUrls();
    } catch (RuntimeException e) {
      LOGGER.error("Caught unexpected Exception", e);
    } catch (Error e) {
      LOGGER.error("Caught unexpected Exception", e);
      throw e;
    }
  }

  private void doRefreshQueueUrls() {
    Map<String, List<String>> newQueueUrls = new HashMap<>();
    for (Map.Entry<String, AmazonSQSClient> sqsClientEntry : amazonSQSClients.entrySet()) {
      String endpoint = sqsClientEntry.getKey();
      AmazonSQSClient amazonSQSClient = sqsClientEntry.getValue();
      List<String> queueUrlsForEndpoint = new ArrayList<>();
      // If listing fails for one endpoint, that endpoint gets an empty list and its queues are
      // skipped until the next refresh, while other endpoints still update.
      try {
        queueUrlsForEndpoint.addAll(getQueuesForEndpoint(amazonSQSClient));
      } catch (RuntimeException e) {
        LOGGER.error("Caught unexpected Exception while trying to get queue urls for endpoint " + endpoint, e);
      }
      newQueueUrls.put(endpoint, queueUrlsForEndpoint);
    }
    // On the first refresh the old map is still null, so the change is always logged.
    if (!newQueueUrls.equals(queueUrls)) {
      LOGGER.info("Queue URLS changed. New values: " + newQueueUrls);
    }
    queueUrls = newQueueUrls;
  }

  /**
   * Lists every queue on the endpoint and keeps only the URLs that match at least one configured
   * pattern.
   */
  private List<String> getQueuesForEndpoint(AmazonSQSClient amazonSQSClient) {
    ListQueuesResult listQueuesResult = amazonSQSClient.listQueues();
    return listQueuesResult.getQueueUrls()
        .stream()
        .filter(this::isMatchingQueueName)
        .collect(Collectors.toList());
  }

  @Override
  public List<SqsReceiverMessage> receiveMessages(int maximumNumberOfMessages, Integer waitTimeSeconds) throws SqsFacadeException {
    // Queues are polled in parallel, each returning up to maximumNumberOfMessages. For example, 2
    // endpoints with 3 matching queues each and a maximum of 10 can yield up to 60 messages in one
    // call.
    List<Future<List<SqsReceiverMessage>>> futures = new ArrayList<>();
    queueUrls.forEach((endpoint, queueUrlsForEndpoint) ->
        queueUrlsForEndpoint.forEach(queueUrl -> futures.add(taskExecutor.submit(() ->
            receiveMessages(endpoint, queueUrl, maximumNumberOfMessages, waitTimeSeconds)))));

    List<SqsReceiverMessage> messages = new ArrayList<>();
    // Results are collected in submission order. The first failed task throws, so messages already
    // gathered from other queues are not returned and stay hidden until their visibility timeout
    // ends.
    for (Future<List<SqsReceiverMessage>> future : futures) {
      try {
        messages.addAll(future.get());
      } catch (InterruptedException e) {
        LOGGER.error("Got interrupted while waiting for future", e);
        throw new SqsFacadeException("Got interrupted while waiting for future", e);
      } catch (ExecutionException e) {
        LOGGER.error("::receiveMessages: Caught SqsFacadeException while receiving messages", e);
        // A facade exception thrown inside a task is unwrapped and rethrown as is; any other cause
        // is wrapped.
        if (e.getCause() instanceof SqsFacadeException) {
          throw (SqsFacadeException) e.getCause();
        }
        throw new SqsFacadeException("Caught Exception while receiving messages", e);
      }
    }
    return messages;
  }

  /**
   * Runs on an executor thread. It receives one batch from one queue and returns the parsed
   * messages, having already deleted the messages that failed to parse.
   */
  private List<SqsReceiverMessage> receiveMessages(String endpoint, String queueUrl, int maximumNumberOfMessages, Integer waitTimeSeconds)
      throws SqsFacadeException {
    AmazonSQSClient amazonSQSClient = amazonSQSClients.get(endpoint);
    ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest();
    receiveMessageRequest.setQueueUrl(queueUrl);
    receiveMessageRequest.setMaxNumberOfMessages(maximumNumberOfMessages);
    receiveMessageRequest.setWaitTimeSeconds(waitTimeSeconds);
    receiveMessageRequest.setVisibilityTimeout(visibilityTimeout);
    ReceiveMessageResult receiveMessageResult;
    try {
      receiveMessageResult = amazonSQSClient.receiveMessage(receiveMessageRequest);
    } catch (QueueDoesNotExistException ignore) {
      LOGGER.warn("Queue " + queueUrl + " does not exist anymore.");
      return new ArrayList<>();
    } catch (RuntimeException e) {
      throw new SqsFacadeException("Caught Exception while trying to get messages from the queue " + queueUrl, e);
    }
    List<Message> messages = receiveMessageResult.getMessages();
    LOGGER.debug("::receiveMessages: Received {} messages from queue {}", messages.size(), queueUrl);
    if (CollectionUtils.isEmpty(messages)) {
      return new ArrayList<>();
    }
    List<SqsReceiverMessage> toDelete = new ArrayList<>();
    List<SqsReceiverMessage> messagesResult = new ArrayList<>();
    // Parsing is per message, so one bad message does not stop the others in the batch from being
    // returned.
    for (Message message : messages) {
      try {
        messagesResult.add(translate(endpoint, queueUrl, message));
      } catch (SqsFacadeMessageParseException e) {
        LOGGER.error("::receiveMessages: Failed to parse message. Deleting it: " + message, e);
        // The placeholder is built only to be deleted: its type and empty body are never read, the
        // receipt handle does the deletion, and the random UUID gives it a distinct batch entry
        // id.
        toDelete.add(new SqsReceiverMessage(endpoint, queueUrl, new SqsMessageType("deleteDummy", "1.0"),
            "", UUID.randomUUID(), message.getReceiptHandle()));
      }
    }
    // A failed cleanup is only logged, and the parsed messages are still returned.
    try {
      // delete unparseable messages so they don't bother us in the future
      deleteMessages(toDelete);
    } catch (SqsFacadeException e) {
      LOGGER.error("::receiveMessages: Caught Exception while deleting unparseable messages", e);
    }
    return messagesResult;
  }

  @Override
  public void deleteMessages(Collection<SqsReceiverMessage> messages) throws SqsFacadeException {
    if (CollectionUtils.isEmpty(messages)) {
      return;
    }
    messages
        .stream()
        .collect(Collectors.groupingBy(SqsReceiverMessage::getEndpoint, Collectors.groupingBy(SqsReceiverMessage::getQueueUrl)))
        .forEach((endpoint, messagesByQueues) ->
            messagesByQueues.forEach((queueUrl, groupedMessages) ->
                deleteMessages(endpoint, queueUrl, groupedMessages)));
  }

  private void deleteMessages(String endpoint, String queueUrl, Collection<SqsReceiverMessage> messages) throws SqsFacadeException {
    if (CollectionUtils.isEmpty(messages)) {
      return;
    }
    AmazonSQSClient amazonSQSClient = amazonSQSClients.get(endpoint);
    DeleteMessageBatchRequest deleteMessageBatchRequest = new DeleteMessageBatchRequest();
    deleteMessageBatchRequest.setQueueUrl(queueUrl);
    // Each entry pairs the message UUID, as the batch id, with the receipt handle from the receive
    // that produced it.
    List<DeleteMessageBatchRequestEntry> entries = messages
        .stream()
        .map(message -> new DeleteMessageBatchRequestEntry()
            .withId(message.getId().toString())
            .withReceiptHandle(message.getReceiptHandle()))
        .collect(Collectors.toList());
    deleteMessageBatchRequest.setEntries(entries);
    DeleteMessageBatchResult deleteMessageBatchResult;
    try {
      LOGGER.debug("::deleteMessages: Deleting {} messages", entries.size());
      deleteMessageBatchResult = amazonSQSClient.deleteMessageBatch(deleteMessageBatchRequest);
    } catch (RuntimeException e) {
      throw new SqsFacadeException("Exception caught while trying to delete messages", e);
    }
    // SQS can accept the request yet fail some entries, so any listed failure is turned into an
    // exception.
    if (CollectionUtils.hasElements(deleteMessageBatchResult.getFailed())) {
      throw new SqsFacadeException("Failed to delete messages: " + deleteMessageBatchResult.getFailed());
    }
  }

  @Override
  public void purgeQueue() throws SqsFacadeException {
    while (true) {
      List<SqsReceiverMessage> sqsMessages = receiveMessages(10, 0);
      if (CollectionUtils.isEmpty(sqsMessages)) {
        break;
      }
      deleteMessages(sqsMessages);
    }
  }

  @Nonnull
  private SqsReceiverMessage translate(String endpoint, String queueUrl, Message message) throws SqsFacadeMessageParseException {
    String idString = message.getMessageId();
    final UUID id;
    try {
      id = UUID.fromString(idString);
    } catch (IllegalArgumentException e) {
      throw new SqsFacadeMessageParseException("Could not parse id " + idString + " as a uuid", e);
    }
    JSONMessageContainer jsonMessageContainer = parseMessageString(message.getBody());
    SqsMessageType sqsMessageType = new SqsMessageType(jsonMessageContainer.getType(), jsonMessageContainer.getVersion());
    return new SqsReceiverMessage(endpoint, queueUrl, sqsMessageType, jsonMessageContainer.getMessage(), id, message.getReceiptHandle());
  }

  private JSONMessageContainer parseMessageString(String message) throws SqsFacadeMessageParseException {
    try {
      // Only Jackson parse and mapping errors become parse exceptions.
      return JacksonObjectMapperUtils.deserializeObjectFromJsonString(message, JSONMessageContainer.class);
    } catch (JsonParseException | JsonMappingException e) {
      throw new SqsFacadeMessageParseException("Could not parse message: ", e);
    }
  }

  /**
   * String.matches must match the whole URL, so a pattern meant to select a queue by name needs a
   * leading wildcard, for example one ending in "-orders" written as ".*-orders".
   */
  private boolean isMatchingQueueName(String queueName) {
    for (String queueUrlPattern : queueUrlPatterns) {
      if (queueName.matches(queueUrlPattern)) {
        LOGGER.debug("Queue name '" + queueName + "' matches '" + queueUrlPattern + "'");
        return true;
      }
    }
    LOGGER.debug("Queue name '" + queueName + "' does not match patterns: " + queueUrlPatterns);
    return false;
  }
}
