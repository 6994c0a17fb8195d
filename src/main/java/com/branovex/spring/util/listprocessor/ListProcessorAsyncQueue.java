package com.branovex.spring.util.listprocessor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;

/**
 * Passes each list to the underlying {@link ListProcessor} in a task of a {@link TaskExecutor}.
 * 
 * This can be combined with a {@link ListProcessorBatchingQueue} to process received items in batches.
 */
public class ListProcessorAsyncQueue<T> implements ListProcessor<T> {

  private final static Logger LOGGER = LoggerFactory.getLogger(ListProcessorAsyncQueue.class);

  private ListProcessor<T> delegate;

  private TaskExecutor taskExecutor;

  @Required
  public void setDelegate(ListProcessor<T> delegate) {
    this.delegate = delegate;
  }

  @Required
  public void setTaskExecutor(TaskExecutor taskExecutor) {
    this.taskExecutor = taskExecutor;
  }

  @Override
  public void process(List<T> items) throws ProcessorException {
    // Returns before the delegate runs. The list is read later on another thread, so callers must
    // not change it afterwards. Anything the delegate throws is only logged; a rejection by the
    // executor reaches the caller.
    taskExecutor.execute(() -> {
      try {
        delegate.process(items);
      } catch (Throwable e) {
        LOGGER.error("Could not delegate items " + items, e);
      }
    });
  }
}
