/*
 * Handles a single item and may fail with ProcessorException.
 */
package com.branovex.spring.util.listprocessor;

public interface ItemProcessor<T> {

	public void process(T item) throws ProcessorException;

}
