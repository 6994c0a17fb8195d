package com.branovex.spring.util.mail;

import com.branovex.drmtoday.util.notifications.NotificationHandler;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.util.StringUtils;

/**
 * An Email {@link NotificationHandler} implementation.
 * <p/>
 * If a template is present, it's subject text is prepended (space separated) to every notification email.
 */
public class EmailNotificationHandler implements NotificationHandler {
    private MailSender mailSender;
    private SimpleMailMessage templateMessage;

    /**
     * Set the MailSender to be used for putting this service's output into emails.
     */
    @Required
    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * Set the template for the email messages
     */
    @Required
    public void setTemplateMessage(SimpleMailMessage templateMessage) {
        this.templateMessage = templateMessage;
    }

    @Override
    public void handle(Level level, String source, String subject, String message) {
        // The subject is built as "<template subject> [<source>] <subject>", and each part is
        // skipped when null or blank. For example, template "ALERT", source "db" and subject
        // "down" give "ALERT [db] down". The level is not used.
        StringBuilder mergedSubject = new StringBuilder();
        String templateSubject = templateMessage.getSubject();
        if (StringUtils.hasText(templateSubject)) {
            mergedSubject.append(templateSubject).append(' ');
        }
        if (StringUtils.hasText(source)) {
            mergedSubject.append('[').append(source).append("] ");
        }
        if (StringUtils.hasText(subject)) {
            mergedSubject.append(subject);
        }
        // Works on a copy, so setting subject and text on it never alters the shared template
        // between calls.
        SimpleMailMessage mailMessage = new SimpleMailMessage(templateMessage);
        mailMessage.setSubject(mergedSubject.toString());
        mailMessage.setText(message);
        mailSender.send(mailMessage);
    }
}
