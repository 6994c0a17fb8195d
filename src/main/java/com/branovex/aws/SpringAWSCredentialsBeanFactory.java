/*
 * Spring factory bean that builds a new SpringAWSCredentials from the configured access and secret
 * key each time it is asked, since isSingleton returns false.
 */
package com.branovex.aws;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

public class SpringAWSCredentialsBeanFactory implements FactoryBean<SpringAWSCredentials> {

	private String accessKey;
	private String secretKey;
	
	@Override
	public SpringAWSCredentials getObject() throws Exception {
		// StringUtils.isBlank treats null, empty and whitespace-only strings alike. If either key
		// is blank, getObject returns null instead of a credentials object.
		if (StringUtils.isBlank(accessKey) || StringUtils.isBlank(secretKey)) {
			return null;
		}
		SpringAWSCredentials springAWSCredentials = new SpringAWSCredentials();
		springAWSCredentials.setAccessKey(accessKey);
		springAWSCredentials.setSecretKey(secretKey);
		return springAWSCredentials;
	}

	@Override
	public Class<?> getObjectType() {
		return SpringAWSCredentials.class;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Required
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	@Required
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

}
