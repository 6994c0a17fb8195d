package com.branovex.spring.util.listprocessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ItemProcessor} that logs each item it receives.
 */
public class LoggingItemProcessor<T> implements SafeItemProcessor<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(LoggingItemProcessor.class);

  @Override
  public void process(T item) {
    // Logs every item at info level, using its string form.
    LOGGER.info("::process: " + item);
  }

}
