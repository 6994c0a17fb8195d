/*
 * Forwards each item to any ItemProcessor delegate, catching ProcessorException and runtime
 * exceptions and logging them with the item. This gives the delegate the no-throw
 * SafeItemProcessor contract, although Errors still propagate.
 */
package com.branovex.spring.util.listprocessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class SafeItemProcessorImpl<T> implements SafeItemProcessor<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(SafeItemProcessorImpl.class);

  private ItemProcessor<T> delegate;

  @Required
  public void setDelegate(ItemProcessor<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void process(T item) {
    try {
      delegate.process(item);
    } catch (ProcessorException | RuntimeException e) {
      LOGGER.error("::process: Could not delegate item: " + item, e);
    }
  }

}
