/*
 * Adapter that routes each monitor state to its own empty hook, so subclasses override only the
 * events they need.
 */
package com.branovex.drmtoday.util.file;

import java.io.File;

public abstract class AbstractFileMonitorListener implements FileMonitorListener
{
  /**
   * Final; FileMonitor sends CHANGED after every other state, so onAnyChange follows each specific
   * hook.
   */
  @Override
  public final void fileChangeEvent(File file, FileMonitorState state)
  {
    switch (state)
    {
      case CHANGED:
        onAnyChange(file);
        break;
      case NEW:
        onFileNew(file);
        break;
      case REMOVED:
        onFileRemoved(file);
        break;
      // UPDATING maps to stage 1 (modification time moved), PENDING to stage 2 (time steady for
      // one poll).
      case UPDATING:
        onFileChangeStage1(file);
        break;
      case PENDING:
        onFileChangeStage2(file);
        break;
      case FINISHED:
        onFileChangeFinished(file);
        break;
      default:
        throw new IllegalArgumentException("Invalid state: " + state);
    }
  }

  protected void onAnyChange(File file)
  {

  }

  protected void onFileNew(File file)
  {
  }

  protected void onFileRemoved(File file)
  {
  }

  protected void onFileChangeStage1(File file)
  {
  }

  protected void onFileChangeStage2(File file)
  {
  }

  protected void onFileChangeFinished(File file)
  {
  }
}
