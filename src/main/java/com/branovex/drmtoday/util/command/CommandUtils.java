package com.branovex.drmtoday.util.command;

public class CommandUtils
{
  /**
   * Throws runtime exceptions directly and returns any other exception
   * cast to the generic exception type, so the caller can throw it.
   *
   * @param ex  The exception
   * @param <X> The exception type.
   */
  @SuppressWarnings("ThrowCaughtLocally")
  public static <X extends Exception> X rethrowGeneric(Exception ex) throws X
  {
    // Runtime exceptions are thrown here so the caller only ever throws the checked type X.
    if (ex instanceof RuntimeException)
    {
      throw (RuntimeException) ex;
    }
    return (X) ex;
  }
}
