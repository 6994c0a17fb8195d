/*
 * Routes the log4j logger of LoggingNotificationHandler into an in-memory appender, then sends one
 * notification at each level and one with a null level. It checks the rendered lines, including
 * that the null level is logged as an error instead of thrown.
 */
package com.branovex.drmtoday.util.notifications;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LoggingNotificationHandlerTest {

    @Test
    void eachNotificationIsLoggedAtItsLevelAndAFailureIsLoggedNotThrown() {
        final List<String> logged = new ArrayList<>();
        // The appender formats each event itself as level plus rendered message, so it needs no
        // layout.
        final AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                logged.add(event.getLevel() + " " + event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        final Logger logger = Logger.getLogger(LoggingNotificationHandler.class);
        // The old level is saved so finally can restore it. ALL lets INFO through, and additivity
        // false keeps these events from parent appenders.
        final Level level = logger.getLevel();
        logger.setLevel(Level.ALL);
        logger.setAdditivity(false);
        logger.addAppender(appender);
        try {
            final NotificationHandler handler = new LoggingNotificationHandler();
            handler.handle(NotificationHandler.Level.INFO, "src", "subj", "info msg");
            handler.handle(NotificationHandler.Level.WARN, "src", "subj", "warn msg");
            handler.handle(NotificationHandler.Level.ERROR, "src", "subj", "error msg");
            // A null level does not throw from handle; it ends in the ERROR line checked last.
            handler.handle(null, "src", "subj", "lost msg");
        } finally {
            // Restored in finally, so other tests see the logger as it was.
            logger.removeAppender(appender);
            logger.setAdditivity(true);
            logger.setLevel(level);
        }
        assertEquals(Arrays.asList(
                "INFO Notification from source src. Subject: subj. Message: info msg",
                "WARN Notification from source src. Subject: subj. Message: warn msg",
                "ERROR Notification from source src. Subject: subj. Message: error msg",
                "ERROR ::handle: Unexpected exception while handling message lost msg from source src"), logged);
    }
}
