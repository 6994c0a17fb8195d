/*
 * Handles a list of items and may fail with ProcessorException.
 */
package com.branovex.spring.util.listprocessor;

import java.util.List;

public interface ListProcessor<T> {

	public void process(List<T> items) throws ProcessorException;

}
