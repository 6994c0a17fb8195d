/*
 * Writes notifications to the log at the matching SLF4J level. handle never lets an exception out:
 * anything thrown while logging, including from an unknown or null level, is caught and logged as
 * an error with the message and source.
 */
package com.branovex.drmtoday.util.notifications;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingNotificationHandler implements NotificationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingNotificationHandler.class);

    @Override
    public void handle(Level level, String source, String subject, String message) {
        try {
            handleInternal(level, source, subject, message);
        } catch (Exception e) {
            LOGGER.error("::handle: Unexpected exception while handling message " + message + " from source " + source, e);
        }
    }

    private void handleInternal(Level level, String source, String subject, String message) {
        // A null level makes this switch throw NullPointerException, which handle catches.
        switch (level) {
            case INFO:
                LOGGER.info("Notification from source {}. Subject: {}. Message: {}", source, subject, message);
                break;
            case WARN:
                LOGGER.warn("Notification from source {}. Subject: {}. Message: {}", source, subject, message);
                break;
            case ERROR:
                LOGGER.error("Notification from source {}. Subject: {}. Message: {}", source, subject, message);
                break;
            default:
                // Reached only by a level outside the three cases; handle catches the exception.
                throw new IllegalStateException("Unhandled level: " + level);
        }
    }
}
