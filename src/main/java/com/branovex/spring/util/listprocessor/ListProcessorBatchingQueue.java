/*
 * The only state is one FIFO deque shared by caller threads, scheduler threads and destroy, and
 * each access to it holds its monitor. The delegate is called outside that lock, so slow
 * processing does not block producers.
 */
package com.branovex.spring.util.listprocessor;

import com.branovex.drmtoday.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.TaskScheduler;

/**
 * Queues received items and passes them in batches to the {@link #delegate}. Every call of {@link #process(List)}
 * schedules {@link #delegateBatches(boolean)}, which only sends complete batches. If scheduling fails, the items
 * wait for the next call or the next periodic trigger.
 *
 * The periodic trigger also sends incomplete batches, so queued items are processed eventually even if no more
 * items are received.
 */
public class ListProcessorBatchingQueue<T> implements ListProcessor<T>, InitializingBean, DisposableBean {

  private static final Logger LOGGER = LoggerFactory.getLogger(ListProcessorBatchingQueue.class);

  private int batchSize;

  private long batchInterval;

  private ListProcessor<T> delegate;

  private TaskScheduler scheduler;

  @Required
  public void setDelegate(ListProcessor<T> delegate) {
    this.delegate = delegate;
  }

  @Required
  public void setScheduler(TaskScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Required
  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  @Required
  public void setBatchInterval(long batchInterval) {
    this.batchInterval = batchInterval;
  }

  /**
   * LinkedList is not thread-safe, so the deque also serves as the lock object.
   */
  private final Deque<T> queue = new LinkedList<T>();

  @Override
  public void process(List<T> items) {
    synchronized (queue) {
      queue.addAll(items);
    }
    try {
      scheduler.schedule(() -> delegateBatches(false), new Date());
    } catch (RuntimeException e) {
      LOGGER.error("::process: Error while scheduling execution of next batches. Need to rely on periodic execution", e);
    }
  }

  private void delegateBatches(boolean delegateIncompleteBatch) {
    // Loops until no batch qualifies, so one run can send several batches. Because batches are cut
    // under the lock, concurrent runs never send the same item twice.
    while (true) {
      List<T> nextBatch = getNextBatch(delegateIncompleteBatch);
      if (CollectionUtils.isEmpty(nextBatch)) {
        return;
      }
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("delegating batch of {} elements", nextBatch.size());
      }
      safeDelegate(nextBatch);
    }
  }

  private List<T> getNextBatch(boolean incompleteBatch) {
    synchronized (queue) {
      // With batchSize 3 and 7 queued items, a full-batch run sends 3 and 3 and leaves 1. The
      // periodic run stops only at an empty queue, so it sends that 1 alone.
      if (queue.size() <= (incompleteBatch ? 0 : batchSize - 1)) {
        return null;
      }
      List<T> ret = new ArrayList<T>(Math.min(queue.size(), batchSize));
      while (CollectionUtils.hasElements(queue) && ret.size() < batchSize) {
        ret.add(queue.removeFirst());
      }
      return ret;
    }
  }

  private void safeDelegate(List<T> batch) {
    try {
      delegate.process(batch);
    } catch (ProcessorException | RuntimeException e) {
      LOGGER.error("Error while delegating batch: " + batch, e);
    }
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    scheduler.scheduleAtFixedRate(() -> delegateBatches(true), batchInterval);
  }

  @Override
  public void destroy() throws Exception {
    // Runs on the calling thread and includes a final incomplete batch.
    delegateBatches(true);
  }

}
