/*
 * Offers a single-item entry point that never throws: it batches items and hands each batch to a
 * list processor on an executor thread. Spring injects the five settings, afterPropertiesSet
 * builds the internal chain, and destroy flushes what is still queued. Delegate failures are
 * logged rather than thrown back to the caller.
 */
package com.branovex.spring.util.listprocessor;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.TaskScheduler;

public class ItemProcessorAsyncBatchingImpl<T> implements SafeItemProcessor<T>, InitializingBean, DisposableBean {

  /**
   * Period, in milliseconds, of the trigger that also sends batches smaller than batchSize.
   */
  private long batchSendingInterval;

  private int batchSize;

  private TaskExecutor asyncQueueTaskExecutor;

  private TaskScheduler batchSenderTaskScheduler;

  private ListProcessor<T> listProcessorDelegate;

  private ItemProcessorToList<T> itemProcessorToList;

  private SafeItemProcessorImpl<T> safeItemProcessor; 
  
  private ListProcessorBatchingQueue<T> batchingQueue;

  private ListProcessorAsyncQueue<T> asyncQueue;

  @Required
  public void setBatchSenderScheduledExecutorService(TaskScheduler batchSenderTaskScheduler) {
    this.batchSenderTaskScheduler = batchSenderTaskScheduler;
  }

  @Required
  public void setAsyncQueueTaskExecutor(TaskExecutor asyncQueueTaskExecutor) {
    this.asyncQueueTaskExecutor = asyncQueueTaskExecutor;
  }

  @Required
  public void setBatchSendingInterval(long batchSendingInterval) {
    this.batchSendingInterval = batchSendingInterval;
  }

  @Required
  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  @Required
  public void setListProcessorDelegate(ListProcessor<T> listProcessorDelegate) {
    this.listProcessorDelegate = listProcessorDelegate;
  }

  /**
   * Valid only after afterPropertiesSet, because safeItemProcessor is created there.
   */
  @Override
  public void process(T item) {
    safeItemProcessor.process(item);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    /*
     * Delegates items:
     * safeItemProcessor -> itemProcessorToList -> batchingQueue -> asyncQueue -> listProcessorDelegate
     * -> listProcessorDelegate runs in a thread of the asyncQueueTaskExecutor
     */
    asyncQueue = new ListProcessorAsyncQueue<T>();
    asyncQueue.setTaskExecutor(asyncQueueTaskExecutor);
    asyncQueue.setDelegate(listProcessorDelegate);
    batchingQueue = new ListProcessorBatchingQueue<T>();
    batchingQueue.setDelegate(asyncQueue);
    batchingQueue.setBatchInterval(batchSendingInterval);
    batchingQueue.setBatchSize(batchSize);
    batchingQueue.setScheduler(batchSenderTaskScheduler);
    // The queue is created here rather than by Spring, so its periodic trigger has to be started
    // by hand. Without this call, incomplete batches would leave only at destroy.
    batchingQueue.afterPropertiesSet();
    itemProcessorToList = new ItemProcessorToList<T>();
    itemProcessorToList.setDelegate(batchingQueue);
    safeItemProcessor = new SafeItemProcessorImpl<T>();
    safeItemProcessor.setDelegate(itemProcessorToList);
  }

  @Override
  public void destroy() throws Exception {
    // For the same reason, the final flush of leftover items is forwarded here. The batches are
    // handed to the executor, and their processing is not awaited.
    batchingQueue.destroy();
  }
}
