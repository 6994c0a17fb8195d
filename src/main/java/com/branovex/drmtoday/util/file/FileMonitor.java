package com.branovex.drmtoday.util.file;

import com.branovex.drmtoday.util.PathBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to monitor changes of files
 * and folders. The file observer is based upon
 * polling.
 * <p/>
 * A file is considered modified if its modification
 * date changed. A modification passes the states
 * UPDATING, PENDING and FINISHED; every state change
 * is followed by a CHANGED event.
 */
public class FileMonitor
{
  private static final Logger LOGGER = LoggerFactory.getLogger(FileMonitor.class);

  /**
   * File listeners
   */
  private final Map<File, Set<FileMonitorListener>> fileListeners = new LinkedHashMap<>();

  /**
   * Directory listeners
   */
  private final Map<File, Set<FileMonitorListener>> dirListeners = new LinkedHashMap<>();

  /**
   * The timer thread used to ask for changes
   */
  private final Timer timer_;

  /**
   * The files which are watched
   */
  private final HashMap<File, FileInfo> files_;

  /**
   * The directories which are watched
   */
  private final HashMap<File, FileInfo> dirs_;

  /**
   * Threshold time
   */
  private final Integer threshold;

  /**
   * Create a new FileMonitor.
   *
   * @param pollingIntervalInS The polling interval in seconds.
   * @param thresholdInS       The threshold in seconds.
   */
  public FileMonitor(int pollingIntervalInS, int thresholdInS)
  {
    // Stored in milliseconds as an int product, which overflows above 2,147,483 seconds.
    threshold = 1000 * thresholdInS;
    files_ = new HashMap<>();
    dirs_ = new HashMap<>();
    // Daemon timer, so it does not keep the JVM alive, and the first poll runs at once.
    timer_ = new Timer(true);
    // The interval is multiplied as a long; a zero or negative interval makes schedule throw
    // IllegalArgumentException.
    timer_.schedule(new FileMonitorNotifier(), 0, pollingIntervalInS * 1000L);
  }

  /**
   * Stop the file observer.
   */
  public void stop()
  {
    timer_.cancel();
  }

  /**
   * Add a new directory for listening.
   *
   * @param listener The listener
   * @param dirs     The directories
   *
   * @throws IOException If this operation fails
   */
  public void addDir(FileMonitorListener listener, File... dirs) throws IOException
  {
    Validate.notEmpty(dirs, "dirs is empty!");
    addDir(listener, Arrays.asList(dirs));
  }

  /**
   * Add a new directory for listening.
   *
   * @param listener The listener
   * @param dirs     The directories
   *
   * @throws IOException If this operation fails
   */
  public synchronized void addDir(FileMonitorListener listener, List<File> dirs) throws IOException
  {
    Validate.notEmpty(dirs, "dirs is empty!");
    for (File dir : dirs)
    {
      if (!dir.exists())
      {
        // The first failing directory throws, and directories after it in the list are not added.
        throw new IOException("Monitor folder '" + dir.getAbsolutePath() + "' does not exist");
      }
      if (!dir.canRead())
      {
        throw new IOException("Monitor folder '" + dir.getAbsolutePath() + "' is not readable");
      }
      if (!dir.canExecute())
      {
        throw new IOException("Monitor folder '" + dir.getAbsolutePath() + "' is not accessible");
      }

      // A directory already watched is not rescanned, but the listener is still registered below.
      if (!dirs_.containsKey(dir))
      {
        LOGGER.info("Adding dir " + dir);
        // Directories are tracked only by presence, so their time stays -1.
        dirs_.put(dir, new FileInfo(dir, FileMonitorState.FINISHED, -1L));
        String[] contents = dir.list();
        if (contents != null)
        {
          for (String content : contents)
          {
            // Subdirectories recurse into addDir, and each existing file sends NEW to this
            // listener.
            addFile(listener, new File(new PathBuilder(dir.getPath()).append(content).toString()));
          }
        }
      }

      addDirListener(listener, dir);
    }
  }

  /**
   * Add a list of files to be observed. If any
   * of the added files is a folder it is automatically
   * added to the list of observed folders.
   *
   * @param listener The listener
   * @param files    A list of files
   *
   * @throws IOException Any exception which may occure.
   */
  public void addFile(FileMonitorListener listener, File... files) throws IOException
  {
    Validate.notEmpty(files, "files is empty!");
    addFile(listener, Arrays.asList(files));
  }

  /**
   * Add a list of files to be observed. If any
   * of the added files is a folder it is automatically
   * added to the list of observed folders.
   *
   * @param listener The listener
   * @param files    A list of files
   *
   * @throws IOException Any exception which may occure.
   */
  public synchronized void addFile(FileMonitorListener listener, List<File> files) throws IOException
  {
    Validate.notEmpty(files, "files is empty!");
    for (File file : files)
    {
      // isDirectory is false for a missing path, so such paths are treated as files.
      if (file.isDirectory())
      {
        addDir(listener, file);
      }
      else
      {
        // Registered before the NEW event so this listener receives it.
        addFileListener(listener, file);
        if (!files_.containsKey(file))
        {
          LOGGER.info("Adding file " + file);
          // A missing file is stored with -1, and the next poll finds it absent and reports
          // REMOVED.
          long modifiedTime = file.exists() ? file.lastModified() : -1;
          files_.put(file, new FileInfo(file, FileMonitorState.NEW, modifiedTime));
          // Only listeners keyed on this exact path are told; the parent directory's listeners are
          // not.
          notify(file, FileMonitorState.NEW);
        }
      }
    }
  }

  /**
   * Remove the given directory from the monitor list.
   *
   * @param listener The listener
   * @param dir      The directory
   */
  public synchronized void removeDir(FileMonitorListener listener, File dir)
  {
    FileInfo info = dirs_.get(dir);
    if (info != null)
    {
      // Sent before unregistering, so the removing listener receives REMOVED too.
      notify(info.file, FileMonitorState.REMOVED);
    }
    // If other listeners remain, the path stays in dirListeners and the next poll re-adds it with
    // a rescan.
    dirs_.remove(dir);
    removeDirListener(listener, dir);
  }

  /**
   * Remove the given file from the file monitor list.
   *
   * @param listener The listener
   * @param file     The file
   */
  public synchronized void removeFile(FileMonitorListener listener, File file)
  {
    FileInfo info = files_.get(file);
    if (info != null)
    {
      notify(info.file, FileMonitorState.REMOVED);
    }
    files_.remove(file);
    removeFileListener(listener, file);
  }

  /**
   * This method is called by a timer thread to test the
   * directories for its state changes.
   */
  private synchronized void updateDir(File dir) throws ParserConfigurationException, IOException
  {
    if (!dir.exists())
    {
      if (dirs_.containsKey(dir))
      {
        LOGGER.info("Update: Dir removed: " + dir);
        dirs_.remove(dir);
        notify(dir, FileMonitorState.REMOVED);
      }
    }
    else if (!dirs_.containsKey(dir))
    {
      // The path is still in dirListeners but was removed earlier, so when it reappears it is
      // re-added for each listener and its contents send NEW.
      LOGGER.info("Update: Dir new: " + dir);
      Set<FileMonitorListener> fileMonitorListeners = dirListeners.get(dir);
      if (fileMonitorListeners != null)
      {
        for (FileMonitorListener fileMonitorListener : fileMonitorListeners)
        {
          addDir(fileMonitorListener, dir);
        }
      }
    }
    else
    {
      // listFiles returns null on an I/O error, and run logs the exception and goes on to the next
      // directory.
      File filesInDir[] = dir.listFiles();
      if (filesInDir == null)
      {
        String errorMsg = "Error while listing contents of directory " + dir.getAbsolutePath();

        LOGGER.error("::updateDir: " + errorMsg);

        throw new IOException(errorMsg);
      }

      for (File file : filesInDir)
      {
        // Entries that appeared since the last poll take the directory's listeners as file
        // listeners.
        if (!files_.containsKey(file))
        {
          Set<FileMonitorListener> fileMonitorListeners = dirListeners.get(dir);
          if (fileMonitorListeners != null)
          {
            for (FileMonitorListener fileMonitorListener : fileMonitorListeners)
            {
              addFile(fileMonitorListener, file);
            }
          }
        }
        // A file with its own listeners is checked again in run's second loop, so it can move two
        // states in one poll, for example UPDATING then PENDING.
        updateFile(file);
      }
    }
  }

  /**
   * This method is called by a timer thread to test a
   * file for its state changes.
   */
  private synchronized void updateFile(File file) throws IOException
  {
    if (!file.exists())
    {
      if (files_.containsKey(file))
      {
        LOGGER.info("Update: File removed: " + file);
        files_.remove(file);
        notify(file, FileMonitorState.REMOVED);
      }
    }
    else if (!files_.containsKey(file))
    {
      LOGGER.info("Update: File new: " + file);
      Set<FileMonitorListener> fileMonitorListeners = fileListeners.get(file);
      if (fileMonitorListeners != null)
      {
        for (FileMonitorListener fileMonitorListener : fileMonitorListeners)
        {
          addFile(fileMonitorListener, file);
        }
      }
    }
    else
    {
      FileInfo info = files_.get(file);
      long lastModifiedTime = info.lastChange;
      long newModifiedTime = file.exists() ? file.lastModified() : -1;
      // Any difference, older times included, restarts the cycle, so a file that keeps changing
      // stays in UPDATING.
      if (newModifiedTime != lastModifiedTime)
      {
        LOGGER.info("Update: File change start: " + file + " " + lastModifiedTime + " <=> " + newModifiedTime);
        info.state = FileMonitorState.UPDATING;
        info.lastChange = newModifiedTime;
        info.lastUpdate = System.currentTimeMillis();
        files_.put(file, info);
        notify(file, info.state);
      }
      else if (info.state == FileMonitorState.PENDING)
      {
        // Example: with a threshold of 5 s and polling every 2 s, a file that enters PENDING at t
        // reaches FINISHED at the first poll after t + 5000 ms, i.e. t + 6 s.
        if (System.currentTimeMillis() - info.lastUpdate > threshold)
        {
          long diff = System.currentTimeMillis() - info.lastUpdate;
          LOGGER.info("Update: File change in progress: Now=" + System.currentTimeMillis() + ". " +
                      "Last change=" + info.lastUpdate + " => " + diff + ". Threshold=" + threshold);
          info.state = FileMonitorState.FINISHED;
          files_.put(file, info);
          notify(file, info.state);
        }
      }
      else if (!(info.state == FileMonitorState.FINISHED || info.state == FileMonitorState.PENDING))
      {
        // Reached from NEW or UPDATING once the time stayed the same for a poll. FINISHED files
        // stay quiet until their time changes.
        LOGGER.info("Update: File change complete: {}", file);
        info.state = FileMonitorState.PENDING;
        info.lastUpdate = System.currentTimeMillis();
        files_.put(file, info);
        notify(file, info.state);
      }
    }
  }

  /**
   * Add a directory with its listener.
   */
  private synchronized void addDirListener(FileMonitorListener fileMonitorListener, File dir) throws IOException
  {
    Validate.notNull(fileMonitorListener, "fileMonitorListener is null!");
    Validate.notNull(dir, "file is null!");

    Set<FileMonitorListener> listeners = dirListeners.get(dir);
    if (listeners == null)
    {
      listeners = new LinkedHashSet<>();
      dirListeners.put(dir, listeners);
    }
    listeners.add(fileMonitorListener);
  }

  /**
   * Add a file with its listener.
   */
  private synchronized void addFileListener(FileMonitorListener fileMonitorListener, File file) throws IOException
  {
    Validate.notNull(fileMonitorListener, "fileMonitorListener is null!");
    Validate.notNull(file, "file is null!");

    Set<FileMonitorListener> listeners = fileListeners.get(file);
    if (listeners == null)
    {
      listeners = new LinkedHashSet<>();
      fileListeners.put(file, listeners);
    }
    listeners.add(fileMonitorListener);
  }

  /**
   * Remove a directory listener.
   */
  private synchronized void removeDirListener(FileMonitorListener fileMonitorListener, File file)
  {
    Validate.notNull(fileMonitorListener, "No listener provided!");
    Validate.notNull(file, "file is null!");

    Set<FileMonitorListener> listeners = dirListeners.get(file);
    if (listeners != null)
    {
      listeners.remove(fileMonitorListener);
      // Empty sets are dropped so the polling loop stops visiting the path.
      if (listeners.isEmpty())
      {
        dirListeners.remove(file);
      }
    }
  }

  /**
   * Remove a file listener.
   */
  private synchronized void removeFileListener(FileMonitorListener fileMonitorListener, File file)
  {
    Validate.notNull(fileMonitorListener, "No listener provided!");
    Validate.notNull(file, "file is null!");

    Set<FileMonitorListener> listeners = fileListeners.get(file);
    if (listeners != null)
    {
      listeners.remove(fileMonitorListener);
      if (listeners.isEmpty())
      {
        fileListeners.remove(file);
      }
    }
  }

  /**
   * Notify the listeners of the given file or directory about
   * the state, followed by a CHANGED event.
   */
  private synchronized void notify(File file, FileMonitorState state)
  {
    if (!fileListeners.isEmpty() || !dirListeners.isEmpty())
    {
      // Directory listeners are called before file listeners.
      Set<FileMonitorListener> dirListeners = this.dirListeners.get(file);
      if (dirListeners != null)
      {
        for (FileMonitorListener dirListener : dirListeners)
        {
          // Each listener gets the state and then CHANGED before the next one is called. This runs
          // under the monitor lock, so a slow listener delays polling and blocks add and remove
          // calls.
          dirListener.fileChangeEvent(file, state);
          dirListener.fileChangeEvent(file, FileMonitorState.CHANGED);
        }
      }

      Set<FileMonitorListener> fileListeners = this.fileListeners.get(file);
      if (fileListeners != null)
      {
        for (FileMonitorListener fileListener : fileListeners)
        {
          fileListener.fileChangeEvent(file, state);
          fileListener.fileChangeEvent(file, FileMonitorState.CHANGED);
        }
      }
    }
  }

  /**
   * The timer task which checks for and sends the updates.
   */
  private class FileMonitorNotifier extends TimerTask
  {
    @Override
    public void run()
    {
      // The lock covers the whole poll, so add and remove calls wait until it ends.
      synchronized (FileMonitor.this)
      {
        try
        {
          // Key sets are copied because updateDir and updateFile can add new keys while the loop
          // runs.
          List<File> dirList = new ArrayList<>(dirListeners.keySet());
          for (File dir : dirList)
          {
            try
            {
              updateDir(dir);
            }
            catch (IOException e)
            {
              LOGGER.error("Error while file change detection.", e);
            }
          }

          List<File> fileList = new ArrayList<>(fileListeners.keySet());
          for (File file : fileList)
          {
            // An exception here ends this poll for the remaining files. The outer catch keeps it
            // from escaping the task, which would stop the Timer thread.
            updateFile(file);
          }
        }
        catch (Exception e)
        {
          LOGGER.error("Error while file change detection.", e);
        }
      }
    }
  }
}
