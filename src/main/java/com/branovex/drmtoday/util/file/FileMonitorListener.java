package com.branovex.drmtoday.util.file;

import java.io.File;

/**
 * The listener interface for receiving
 * information about file/folder state changes.
 * Every state change is followed by a
 * {@link FileMonitorState#CHANGED} event.
 *
 */
public interface FileMonitorListener
{
  /**
   * Triggered for its state changes
   */
  void fileChangeEvent(File file, FileMonitorState state);
}
