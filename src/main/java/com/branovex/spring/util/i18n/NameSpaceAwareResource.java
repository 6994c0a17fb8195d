/*
 * Holds the result of one lookup: the split key, the resolved message and two flags, one for
 * whether the key named a namespace and one for whether a message source for it was found. Only
 * code in this package or in subclasses can create it.
 */
package com.branovex.spring.util.i18n;

public class NameSpaceAwareResource {

	private String namespace = "";
	private String key = "";
	private String message = null;
	private boolean nameSpaceAware = false;
	private boolean validNamespace = false;

	protected NameSpaceAwareResource() {
		/* To prevent instantiation of this class outside of the package of the NameSpaceResourceLookup */
	}

	public void setKey(String keyToSplit) {
		// Both flags are cleared first, so a null key leaves them false while the earlier
		// namespace and key are kept.
		validNamespace = false;
		nameSpaceAware = false;
		if (keyToSplit == null) {
			return;
		}
		int index = keyToSplit.indexOf(':');
		// indexOf never returns the length, so this branch runs when there is no colon or the
		// colon comes first, and ":x" stays key ":x". "mail:subject" splits at its first colon
		// into "mail" and "subject".
		if (index < 1 && index != keyToSplit.length()) {
			// no namespace before the key, e.g. "This is a {0} message"
			key = keyToSplit;
			return;
		}
		nameSpaceAware = true;
		namespace = keyToSplit.substring(0, index);
		key = keyToSplit.substring(index + 1);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isNameSpaceAware() {
		return nameSpaceAware;
	}

	public void setValidNamespace(boolean validNamespace) {
		this.validNamespace = validNamespace;
	}

	public boolean isValidNamespace() {
		return validNamespace;

	}

	public String getKey() {
		return key;
	}

	public String getNamespace() {
		return namespace;
	}

}
