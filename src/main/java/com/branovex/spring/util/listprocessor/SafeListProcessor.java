/*
 * Narrows process to throw no checked ProcessorException, so callers need no handling.
 */
package com.branovex.spring.util.listprocessor;

import java.util.List;

public interface SafeListProcessor<T> extends ListProcessor<T> {

  @Override
  public void process(List<T> items);

}
