package com.branovex.spring.util.mail;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * A MailSender implementation that catches {@link RuntimeException} for protection of the calling code.
 * <p/>
 * The actual sender can be configured via the property element:
 * <pre>{@code
 * <beans>
 *     <property
 *       name="mailSender"
 *       ref="mailSender"/>
 * </beans>
 * }</pre>
 */
public class SafeMailSender implements MailSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(SafeMailSender.class);

    private MailSender mailSender;

    @Required
    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }

    @Override
    public void send(SimpleMailMessage simpleMessage) {
        // Every RuntimeException from the delegate, including MailException, is logged and
        // swallowed. A caller cannot tell a failed send from a successful one.
        try {
            mailSender.send(simpleMessage);
        } catch (RuntimeException e) {
            LOGGER.error("::send: Exception caught", e);
        }
    }

    @Override
    public void send(SimpleMailMessage[] simpleMessages) {
        try {
            // For batches a failure is logged once, and the caller gets no indication of which
            // messages, if any, went out.
            mailSender.send(simpleMessages);
        } catch (RuntimeException e) {
            LOGGER.error("::send: Exception caught", e);
        }
    }
}
