/*
 * Resolves namespaced message keys by choosing a Spring MessageSource bean from the bean factory.
 * The bean name is the prefix plus the namespace, or the bare prefix when the key has none. The
 * four-argument lookupResourceObject does all the work, and every other overload fills in the key
 * as default message, an empty argument array or the default locale before forwarding to it.
 * setBeanFactory and setBeanPrefix must have run before any lookup.
 */
package com.branovex.spring.util.i18n;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

public class NameSpaceAwareResourceLookupImpl implements NameSpaceAwareResourceLookup, BeanFactoryAware {

	private final Logger LOGGER = Logger.getLogger(getClass());

	private BeanFactory beanFactory;

	private String beanPrefix;

	/**
	 * Taken from the JVM default when the instance is created and replaced by setLocale. It is
	 * used for null locales and for the overloads that take no locale.
	 */
	private Locale defaultLocale = Locale.getDefault();

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Required
	public void setBeanPrefix(String beanPrefix) {
		this.beanPrefix = beanPrefix;
	}

	private MessageSource getMessageSourceBean(NameSpaceAwareResource nameSpaceAwareResource) {
		String beanName;
		if (nameSpaceAwareResource.isNameSpaceAware()) {
			// For example, prefix "messages." and key "mail:subject" give the bean
			// "messages.mail", and the message code passed on is then "subject".
			beanName = beanPrefix + nameSpaceAwareResource.getNamespace();
		} else {
			// no nameSpaceAware -> use default bean
			beanName = beanPrefix;
		}
		try {
			Object bean = beanFactory.getBean(beanName);
			// A bean of another type is treated like a missing one, so the caller falls back to
			// the default message.
			if (!(bean instanceof MessageSource)) {
				return null;
			}
			return (MessageSource) bean;
		} catch (NoSuchBeanDefinitionException e) {
			LOGGER.debug("No bean named " + beanName + " was found");
			return null;
		}
	}

	@Override
	public NameSpaceAwareResource lookupResourceObject(String key, String defaultMessage,
			Object[] args, Locale locale) {
		// A null locale and null arguments are replaced, so the MessageSource gets concrete
		// values.
		if (locale == null) {
			locale = defaultLocale;
		}
		if (args == null) {
			args = new Object[0];
		}
		NameSpaceAwareResource nameSpaceAwareResource = new NameSpaceAwareResource();
		nameSpaceAwareResource.setKey(key);
		nameSpaceAwareResource.setMessage(defaultMessage);
		MessageSource messageSourceBean = getMessageSourceBean(nameSpaceAwareResource);
		// Without a source, the resource keeps the default message and validNamespace stays false,
		// which lets callers tell an unknown namespace from a found one.
		if (messageSourceBean == null) {
			return nameSpaceAwareResource;
		}
		nameSpaceAwareResource.setValidNamespace(true);
		// Only the part after the colon is used as the code, and the MessageSource returns
		// defaultMessage when it has no entry for it.
		nameSpaceAwareResource.setMessage(messageSourceBean.getMessage(nameSpaceAwareResource.getKey(), args, defaultMessage, locale));
		return nameSpaceAwareResource;
	}

	@Override
	public String lookupResource(String key, String defaultMessage, Object[] args,
			Locale locale) {
	  return lookupResourceObject(key, defaultMessage, args, locale).getMessage();
	}
	
	@Override
	public String lookupResource(String key, Object[] parameters, Locale locale) {
		// The whole key doubles as the default, so an unresolved "mail:subject" comes back as
		// "mail:subject", namespace included.
		return lookupResource(key, key, parameters, locale);
	}

	@Override
	public String lookupResource(String key, Locale locale) {
		return lookupResource(key, key, new Object[0], locale);
	}

	@Override
	public String lookupResource(String key) {
	  return lookupResource(key, defaultLocale);
	}

  @Override
  public NameSpaceAwareResource lookupResourceObject(String key, Object[] args, Locale locale) {
    return lookupResourceObject(key, key, args, locale);
  }

  @Override
  public NameSpaceAwareResource lookupResourceObject(String key, Locale locale) {
    return lookupResourceObject(key, new Object[0], locale);
  }

  @Override
  public NameSpaceAwareResource lookupResourceObject(String key) {
    return lookupResourceObject(key, defaultLocale);
  }

  public void setLocale(Locale locale) {
    defaultLocale = locale;
  }

  @Override
  public Locale getLocale() {
    return defaultLocale;
  }
}
