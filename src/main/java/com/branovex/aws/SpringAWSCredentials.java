/*
 * Holds an AWS access key and secret key filled in through setters and hands them to the AWS SDK
 * through the AWSCredentials getters; both stay null until their setters are called.
 */
package com.branovex.aws;

import com.amazonaws.auth.AWSCredentials;

/**
 * AWS credentials set through bean setters, made by {@link SpringAWSCredentialsBeanFactory}.
 */
public class SpringAWSCredentials implements AWSCredentials {

	private String accessKey;
	private String secretKey;

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	@Override
	public String getAWSAccessKeyId() {
		return accessKey;
	}

	@Override
	public String getAWSSecretKey() {
		return secretKey;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SpringAWSCredentials{");
		// Only the access key is printed; the secret key is left out of the string.
		sb.append("accessKey='").append(accessKey).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
