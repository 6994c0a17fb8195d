/*
 * Mutable per-path record FileMonitor keeps between polls.
 */
package com.branovex.drmtoday.util.file;

import java.io.File;
import java.io.Serializable;

class FileInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  File file;

  FileMonitorState state;

  /**
   * Last modification time seen; -1 for directories or files absent when added.
   */
  Long lastChange;

  /**
   * Milliseconds of the last state move, measured against the threshold before PENDING becomes
   * FINISHED.
   */
  Long lastUpdate;

  public FileInfo(File file, FileMonitorState state, Long lastChange)
  {
    this.file = file;
    this.state = state;
    this.lastChange = lastChange;
    this.lastUpdate = System.currentTimeMillis();
  }

  @Override
  public String toString()
  {
    return "FileInfo{" +
           "state=" + state +
           ", lastChange=" + lastChange +
           ", lastUpdate=" + lastUpdate +
           ", file=" + file +
           '}';
  }
}
