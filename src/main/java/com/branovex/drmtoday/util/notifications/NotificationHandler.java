/*
 * Receives notifications with a severity level, source, subject and message text.
 */
package com.branovex.drmtoday.util.notifications;

public interface NotificationHandler {

    enum Level {
        INFO,
        WARN,
        ERROR
    }

    void handle(Level level, String source, String subject, String message);
}
