package com.branovex.drmtoday.util.file;

import java.io.Serializable;

/**
 * All possible states a file can have.
 */
public enum FileMonitorState implements Serializable
{
  /**
   * the file is a new (not previously monitored) file
   */
  NEW,

  /**
   * the file is currently updating (now step)
   */
  UPDATING,

  /**
   * the file was updating in the last step but is finished now
   */
  PENDING,

  /**
   * the file has finished updating
   */
  FINISHED,

  /**
   * the file has been removed
   */
  REMOVED,

  /**
   * the file has changed, this is included in the other states, as dispatched separately
   */
  CHANGED
}
