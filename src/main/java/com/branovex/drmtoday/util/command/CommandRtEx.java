/*
 * Command whose call declares no checked exceptions, needing no catch.
 */
package com.branovex.drmtoday.util.command;

public interface CommandRtEx<T> extends Command<T, RuntimeException>
{

  @Override
  T call();
}
