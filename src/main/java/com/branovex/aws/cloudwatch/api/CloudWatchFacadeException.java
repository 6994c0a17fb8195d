/*
 * Checked exception for the CloudWatch facade, whose four constructors hand message and cause
 * straight to Exception.
 */
package com.branovex.aws.cloudwatch.api;

public class CloudWatchFacadeException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CloudWatchFacadeException() {
		super();
	}
	
	public CloudWatchFacadeException(String message) {
		super(message);
	}
	
	public CloudWatchFacadeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CloudWatchFacadeException(Throwable cause) {
		super(cause);
	}
	
}
