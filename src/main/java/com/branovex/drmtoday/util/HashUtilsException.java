/*
 * Checked exception HashUtils raises when the JCA cannot find a requested Mac algorithm or rejects
 * the key.
 */
package com.branovex.drmtoday.util;

public class HashUtilsException extends Exception {

  private static final long serialVersionUID = 1L;

  public HashUtilsException() {
  }

  public HashUtilsException(String message) {
    super(message);
  }

  public HashUtilsException(String message, Throwable cause) {
    super(message, cause);
  }

  public HashUtilsException(Throwable cause) {
    super(cause);
  }
}
