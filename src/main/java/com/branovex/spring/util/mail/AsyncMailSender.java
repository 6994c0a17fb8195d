package com.branovex.spring.util.mail;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mail.SimpleMailMessage;

/**
 * A MailSender that submits all messages to a {@link TaskExecutor} for asynchronous sending.
 * <p/>
 * The actual sender can be configured via the property element (see {@link SafeMailSender}):
 * <pre>{@code
 * <beans>
 *     <property
 *       name="taskExecutor"
 *       ref="taskExecutor"/>
 * </beans>
 * }</pre>
 */
public class AsyncMailSender extends SafeMailSender {
    protected TaskExecutor taskExecutor;

    /**
     * Set the task executor for asynchronous sending.
     */
    @Required
    public void setTaskExecutor(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void send(final SimpleMailMessage simpleMessage) {
        // Returns as soon as the executor accepts the task. Delivery happens later on an executor
        // thread, so send failures are only logged by the superclass and the caller never sees
        // them.
        taskExecutor.execute(new Runnable() {
            public void run() {
                // This must call super.send, because plain send would submit the task again
                // endlessly.
                AsyncMailSender.super.send(simpleMessage);
            }
        });
    }

    @Override
    public void send(final SimpleMailMessage[] simpleMessages) {
        taskExecutor.execute(new Runnable() {
            public void run() {
                // Same as above: the whole batch becomes one task, and super.send avoids endless
                // resubmission.
                AsyncMailSender.super.send(simpleMessages);
            }
        });
    }
}
