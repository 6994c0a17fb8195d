/*
 * Resolves keys of the form namespace:key to messages. The String methods return only the message,
 * and the object methods also report the namespace flags.
 */
package com.branovex.spring.util.i18n;

import java.util.Locale;

public interface NameSpaceAwareResourceLookup {

	NameSpaceAwareResource lookupResourceObject(String key,
			String defaultMessage, Object[] args, Locale locale);

	NameSpaceAwareResource lookupResourceObject(String key, Object[] args,
			Locale locale);

	NameSpaceAwareResource lookupResourceObject(String key, Locale locale);

	NameSpaceAwareResource lookupResourceObject(String key);
	
	String lookupResource(String key, String defaultMessage, Object[] args,
			Locale locale);

	String lookupResource(String key, Object[] args, Locale locale);

	String lookupResource(String key, Locale locale);

	String lookupResource(String key);

	Locale getLocale();

}
