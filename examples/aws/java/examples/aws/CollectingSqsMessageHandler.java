package examples.aws;

import com.branovex.aws.sqs.api.SqsMessageHandler;
import com.branovex.aws.sqs.api.SqsMessageHandlerResult;
import com.branovex.aws.sqs.api.SqsMessageType;
import com.branovex.aws.sqs.api.SqsReceiverMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link SqsMessageHandler} for the AWS example: keeps every message of its types it is given, and fails those
 * whose text contains {@code failOn} (so they stay on their queue).
 */
public class CollectingSqsMessageHandler implements SqsMessageHandler {

    private final List<SqsReceiverMessage> handled = new CopyOnWriteArrayList<>();
    private List<SqsMessageType> handlerTypes;
    private String failOn;

    public void setHandlerTypes(final List<SqsMessageType> handlerTypes) {
        this.handlerTypes = handlerTypes;
    }

    public void setFailOn(final String failOn) {
        this.failOn = failOn;
    }

    @Override
    public List<SqsMessageType> getHandlerTypes() {
        return handlerTypes;
    }

    /**
     * @return every message handed to this handler so far, failed ones included
     */
    public List<SqsReceiverMessage> getHandled() {
        return handled;
    }

    @Override
    public SqsMessageHandlerResult handleMessages(final List<SqsReceiverMessage> sqsMessages) {
        final SqsMessageHandlerResult result = new SqsMessageHandlerResult();
        for (final SqsReceiverMessage sqsMessage : sqsMessages) {
            handled.add(sqsMessage);
            result.addHandledMessage(sqsMessage, failOn == null || !sqsMessage.getMessage().contains(failOn));
        }
        return result;
    }
}
