/*
 * Sends a list of messages to one SQS queue as a single batch request, wrapping each payload in a
 * JSON container with its message type and version. Spring calls the setters first and then
 * afterPropertiesSet, which builds the SQS client from the optional credentials and endpoint;
 * sendMessages needs that client and the queue URL. Each message's id becomes its batch entry id,
 * which is how entries SQS reports as failed are matched back to their messages before a
 * SqsFacadeException is thrown.
 */
package com.branovex.aws.sqs.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.BatchResultErrorEntry;
import com.amazonaws.services.sqs.model.SendMessageBatchRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageBatchResultEntry;
import com.branovex.aws.sqs.api.SqsFacadeException;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsSenderFacade;
import com.branovex.aws.sqs.api.SqsSenderMessage;
import com.branovex.drmtoday.util.CollectionUtils;
import com.branovex.drmtoday.util.jackson.JacksonObjectMapperUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

public class SqsSenderFacadeImpl implements SqsSenderFacade, InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqsSenderFacadeImpl.class);

    /**
     * Created in afterPropertiesSet and null before then, so sendMessages fails if the bean was
     * never initialised.
     */
    private AmazonSQSClient amazonSQSClient;

    private AWSCredentials awsCredentials;

    private String endpoint;

    private String queueUrl;

    /**
     * Null is allowed: afterPropertiesSet then builds the client without explicit credentials,
     * which the debug log reports as using an IAM role.
     */
    public void setAwsCredentials(final AWSCredentials awsCredentials) {
        if (LOGGER.isDebugEnabled()) {
            if (awsCredentials == null) {
                LOGGER.debug("Using IAM role");
            } else {
                LOGGER.debug("Using awsCredentials " + awsCredentials);
            }
        }
        this.awsCredentials = awsCredentials;
    }

    @Required
    public void setEndpoint(final String endpoint) {
        // A blank value is dropped, leaving endpoint null so the client keeps its default
        // endpoint, even though the property is marked required.
        if (StringUtils.isBlank(endpoint)) {
            return;
        }

        this.endpoint = endpoint;
    }

    @Required
    public void setQueueUrl(String queueUrl) {
        this.queueUrl = queueUrl;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (awsCredentials != null) {
            amazonSQSClient = new AmazonSQSClient(awsCredentials);
        } else {
            amazonSQSClient = new AmazonSQSClient();
        }

        if (endpoint != null) {
            amazonSQSClient.setEndpoint(endpoint);
        }

    }

    @Override
    public void sendMessages(final List<SqsSenderMessage> messages) throws SqsFacadeException {

        // When there are no messages, nothing is sent and no exception is raised.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }

        SendMessageBatchRequest sendMessageBatchRequest = new SendMessageBatchRequest();
        sendMessageBatchRequest.setQueueUrl(queueUrl);
        // All messages go into one batch request. translate may throw IllegalStateException here,
        // before the try below, so serialization errors are not wrapped in SqsFacadeException.
        List<SendMessageBatchRequestEntry> batchRequestEntries = messages.stream()
                .map(this::translate)
                .collect(Collectors.toList());
        sendMessageBatchRequest.setEntries(batchRequestEntries);

        SendMessageBatchResult sendMessageBatchResult;
        // Only runtime exceptions from the client are wrapped; the message text carries the queue
        // URL and every input message.
        try {
            sendMessageBatchResult = amazonSQSClient.sendMessageBatch(sendMessageBatchRequest);
        } catch (RuntimeException e) {
            throw new SqsFacadeException("::sendMessages: Caught Exception while trying to send over queue: " + queueUrl + " Messages: " + messages, e);
        }

        List<SendMessageBatchResultEntry> successful = sendMessageBatchResult.getSuccessful();
        // Logged when at least one entry succeeded; the text lists the whole input, not only the
        // accepted messages.
        if (CollectionUtils.hasElements(successful) && LOGGER.isDebugEnabled()) {
            LOGGER.debug("::sendMessages: Successfully sent messages: " + messages);
        }

        List<BatchResultErrorEntry> failed = sendMessageBatchResult.getFailed();
        // Any failed entry makes the whole call throw, even if other entries in the same batch
        // were accepted.
        if (CollectionUtils.hasElements(failed)) {
            Set<String> ids = failed.stream()
                    .map(BatchResultErrorEntry::getId)
                    .collect(Collectors.toSet());

            // Matches on the id string set in translate; messages that share an id all match.
            List<SqsSenderMessage> failedMessages = messages.stream()
                    .filter(message -> ids.contains(message.getId().toString()))
                    .collect(Collectors.toList());

            LOGGER.error("::sendMessages: Failed to send messages: {}. SqsMessage objects: {}", failed, failedMessages);
            throw new SqsFacadeException("::sendMessages: Failed to send messages: " + failed + ". SqsMessage objects: " + failedMessages);
        }

    }

    @Nonnull
    private SendMessageBatchRequestEntry translate(final SqsSenderMessage message) {
        SendMessageBatchRequestEntry entry = new SendMessageBatchRequestEntry();
        entry.setId(message.getId().toString());
        SqsMessageType sqsMessageType = message.getSqsMessageType();
        // The body is the container holding message type, version and payload, not the raw
        // payload.
        JSONMessageContainer jsonMessageContainer = new JSONMessageContainer(sqsMessageType.getMessageType(), sqsMessageType.getVersion(), message.getMessage());
        entry.setMessageBody(formatMessageString(jsonMessageContainer));
        return entry;
    }

    /**
     * Public and usable on its own; Jackson generation or mapping errors are rethrown as an
     * unchecked IllegalStateException.
     */
    public String formatMessageString(JSONMessageContainer jsonMessageContainer) {
        try {
            return JacksonObjectMapperUtils.serializeObjectToJsonString(jsonMessageContainer);
        } catch (JsonGenerationException | JsonMappingException e) {
            throw new IllegalStateException("Caught Exception while trying to serialize " + jsonMessageContainer, e);
        }
    }

}
