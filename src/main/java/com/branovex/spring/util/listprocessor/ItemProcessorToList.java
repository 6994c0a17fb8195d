/*
 * Adapts single items to the list interface. Delegate failures are logged with the item and
 * dropped, so the caller never sees them.
 */
package com.branovex.spring.util.listprocessor;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Wraps every item in a single-element list and passes it to the delegate {@link ListProcessor}.
 */
public class ItemProcessorToList<T> implements ItemProcessor<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ItemProcessorToList.class);

  private ListProcessor<T> delegate;

  @Required
  public void setDelegate(ListProcessor<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void process(T item) {
    try {
      // Collections.singletonList is immutable, so a delegate that tries to change the list fails.
      delegate.process(Collections.singletonList(item));
    } catch (ProcessorException | RuntimeException e) {
      LOGGER.error("::process: Could not delegate item: " + item, e);
    }
  }

}
