package com.branovex.spring.util.listprocessor;

/**
 * Thrown by an {@link ItemProcessor} or {@link ListProcessor} that could not process its items.
 */
public class ProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessorException(String message) {
		super(message);
	}

	public ProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

}
