/*
 * Forwards each list to any ListProcessor delegate, catching ProcessorException and runtime
 * exceptions and logging them with the items. This gives the delegate the no-throw
 * SafeListProcessor contract, although Errors still propagate.
 */
package com.branovex.spring.util.listprocessor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class SafeListProcessorImpl<T> implements SafeListProcessor<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(SafeListProcessorImpl.class);

  private ListProcessor<T> delegate;

  @Required
  public void setDelegate(ListProcessor<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void process(List<T> items) {
    try {
      delegate.process(items);
    } catch (ProcessorException | RuntimeException e) {
      LOGGER.error("::process: Could not delegate items: " + items, e);
    }
  }

}
