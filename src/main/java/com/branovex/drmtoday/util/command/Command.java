package com.branovex.drmtoday.util.command;

import java.util.concurrent.Callable;

/**
 * A command without parameters that will throw an exception of type <X>
 * when called.
 *
 *
 * @param <T> The return type
 * @param <X> The exception type
 */
public interface Command<T, X extends Exception>
{
  /**
   * Executes or calls the command.
   *
   * @return The return value
   *
   * @throws X The exception type, if something goes wrong
   */
  T call() throws X;


  /**
   * Creates a command for a runnable.
   *
   * @param runnable The {@link Runnable} that shall be wrapped by
   *                 a {@link Command}
   *
   * @return The corresponding {@link Command}
   */
  static CommandRtEx<Void> forRunnable(Runnable runnable)
  {
      // Void has no value other than null, and the CommandRtEx return type lets callers run this
      // without catching checked exceptions.
      return () -> {
        runnable.run();
        return null;
      };
  }

  /**
   * Creates a command for a callable
   *
   * @param callable The callable that will be wrapped by a {@link Command}
   *
   * @param <V>      The return type
   *
   * @return The corresponding {@link Command}
   */
  static <V> Command<V, Exception> forCallable(Callable<V> callable)
  {
    // Any checked exception from the callable passes through unchanged, typed only as Exception.
    return callable::call;
  }
}
