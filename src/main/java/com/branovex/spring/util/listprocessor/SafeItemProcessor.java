/*
 * Narrows process to throw no checked ProcessorException, so callers need no handling.
 */
package com.branovex.spring.util.listprocessor;

public interface SafeItemProcessor<T> extends ItemProcessor<T> {

  @Override
  public void process(T item);

}
