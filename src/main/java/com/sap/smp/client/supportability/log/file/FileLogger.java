/*
 * Stores client log entries in rotating files in the app's files directory and reads them back.
 * log hands each entry to a background handler thread, with a semaphore bounding the queue. On
 * that thread the callback serializes the entry and appends it as a length-prefixed record to the
 * active file, first renaming the file to a numbered slot if the size limit would be exceeded.
 * Reading walks the active and numbered files in index order and filters by source name and level.
 * setContext must run first, because it sets the directory that the other operations list.
 */
package com.sap.smp.client.supportability.log.file;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

public final class FileLogger {

  public static final int FILE_COUNT_MAX_DEF = 10;

  public static final int FILE_SIZE_MAX_DEF = 100 * 1024; // 100k max FILE_SIZE
                                                          // of logs in local
                                                          // storage

  public static final int FILE_AGE_MAX_DEF = 7 * 24 * 60 * 60 * 1000; // 1
                                                                      // week--
                                                                      // maximum
                                                                      // age of
                                                                      // local
                                                                      // log
                                                                      // file

  public static final String FILE_NAME_DEF = "application.log";

  private static final String LOG_TAG = "FILE_LOGGER";

  private static final String PROPERTY_FILE = "sap-supportability.properties";
  
  private static final String K_LOG_FILE_NAME = "file_name";

  private static final String K_LOG_FILE_SIZE = "file_size";

  private static final String K_LOG_FILE_COUNT = "file_count";

  private static final String K_LOG_FILE_AGE = "file_age";

  /**
   * These limits are static and shared, so a value read by setContext governs every later write
   * and rotation.
   */
  private static int fileSize = FILE_SIZE_MAX_DEF;

  private static int fileCount = FILE_COUNT_MAX_DEF;

  /**
   * Compared with a file's age in milliseconds; the default 7*24*60*60*1000 is 604,800,000, which
   * is within int range.
   */
  private static int fileAge = FILE_AGE_MAX_DEF; // milliseconds

  private static String fileName = FILE_NAME_DEF;

  private static final int MAX_LOG_QUEUE_SIZE = 250;

  /**
   * Each queued entry holds one permit until the handler thread has written it, so callers of log
   * block once 250 entries are waiting.
   */
  private final Semaphore semaphore = new Semaphore(MAX_LOG_QUEUE_SIZE);

  private final Properties logProps = new Properties();
  
  /**
   * Starts at -1 so that the first rotation gets index 0. It is not restored from existing files,
   * so after a restart numbering begins at 0 again and that slot is overwritten.
   */
  private final AtomicLong fileIndex = new AtomicLong(-1l);

  private volatile File root = null;
  
  private final List<File> uploaded = new ArrayList<File>();

  
  private final Handler logHandler;

  private final FileLoggerCallback fileLoggerCallback;

  private static class SingletonHolder {
    private static final FileLogger INSTANCE = new FileLogger();
  }

  public static FileLogger getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /*
   * Log entries are written to file on a dedicated handler thread; the
   * semaphore bounds the number of entries waiting to be written.
   */

  private FileLogger() {
    HandlerThread logThread = new HandlerThread("SAP-FileLoggerHandler");
    logThread.start();
    fileLoggerCallback = new FileLoggerCallback();
    logHandler = new Handler(logThread.getLooper(), fileLoggerCallback);
  }

  /**
   * Blocks while the queue is full; an interrupt during that wait is rethrown as
   * IllegalStateException, and the entry is not queued.
   */
  public void log(ClientLogEntryImpl logEntry) {
    try {
      semaphore.acquire();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    Message message = logHandler.obtainMessage();
    message.obj = logEntry;
    logHandler.sendMessage(message);
  }
  
  /**
   * The returned iterator reads lazily, one record at a time, with at most one file open. A null
   * component matches every source, and a null level means ALL.
   */
  public Iterator<ClientLogEntry> iterateLogEntries(final String component, ClientLogLevel clientLogLevel) {
    final ClientLogLevel logLevel = clientLogLevel == null ? ClientLogLevel.ALL : clientLogLevel;
    final List<File> logFiles = getLogFiles();
    final Iterator<ClientLogEntry> label = new Iterator<ClientLogEntry>() {

      private final Iterator<File> itLogFiles = logFiles.iterator();
      private ClientLogEntry next = null;
      private File lf;
      private DataInputStream din;
      
      {
        // The first matching entry is fetched at construction, so hasNext only checks whether a
        // prefetched entry exists.
        jumpToNext();
      }
      
      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public ClientLogEntry next() {
        // The current entry is returned and the finally block then advances, so calling next at
        // the end returns null.
        try {
          return next;
        } finally {
          jumpToNext();
        }
      }
      
      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
      
      @Override
      protected void finalize() throws Throwable {
        if (din != null) {
          din.close();
        }
      }
      
      private void jumpToNext() {
        next = null;
        while (next == null && (itLogFiles.hasNext() || din != null)) {
          try {
            if (din == null) {
              File lf = null;
              // skip log files that no longer exist
              while (itLogFiles.hasNext() && !(lf = itLogFiles.next()).exists()) {
                lf = null;
              }
              if (lf != null) {
                din = new DataInputStream(new FileInputStream(lf));
                this.lf = lf;
              }
            }
            if (din != null) {
              // Each record is a 4-byte length followed by that many serialized bytes, as written
              // by the callback's log. An available() of zero ends the current file, and the
              // stream is closed and cleared so that the next pass opens the following file.
              if (din.available() > 0) {
                int nrOfBytes = din.readInt();
                byte[] data = new byte[nrOfBytes];
                int actuallyRead = din.read(data);
                if (actuallyRead != nrOfBytes) {
                  throw new IllegalStateException("Unexpected number of bytes read when deserializing log entry. Expected: " + nrOfBytes + ", Actual: " + actuallyRead);
                }
                ClientLogEntry ce = FileLogSerializer.deserialize(data);
                if (ce != null) {
                  boolean correctComponent = true;
                  if (component != null) {
                    correctComponent = component.equals(ce.getSourceName());
                  }
                  if (!correctComponent) {
                    continue;
                  }
  
                  // An entry passes when its grade is at most the requested level's grade; ALL
                  // passes everything.
                  boolean rightLogLevel =
                      logLevel == ClientLogLevel.ALL || ce.getLogLevel().getGrade() <= logLevel.getGrade();
                  if (!rightLogLevel) {
                    continue;
                  }
  
                  next = ce;
                }
              } else {
                try {
                  din.close();
                } catch(IOException ioe) {
                  Log.w(LOG_TAG, "Failed to close input stream during getting log entries. Continuing as this error is recoverable.", ioe);
                } finally {
                  din = null;
                }
              }
            }
          } catch (FileNotFoundException fnfe) {
            // A file that fails to open is logged and skipped, while any other I/O error ends
            // iteration with an exception.
            Log.w(LOG_TAG, "Failed to get log entries from file: " + lf, fnfe);
          } catch (IOException e) {
            throw new IllegalStateException("Failed to get log entries", e);
          }
        }
      }
    };
    return label;
  }

  
  /**
   * Drains the iterator, so every matching record from every file is deserialized and held in
   * memory at once.
   */
  public List<ClientLogEntry> getLogEntries(String component, ClientLogLevel clientLogLevel) {
    List<ClientLogEntry> logEntries = new ArrayList<ClientLogEntry>();
    Iterator<ClientLogEntry> logEntryIterator = iterateLogEntries(component, clientLogLevel);
    while (logEntryIterator.hasNext()) {
      logEntries.add(logEntryIterator.next());
    }
    return logEntries;
  }

  /**
   * Keeps names that start with the configured file name and orders them by numeric suffix, e.g.
   * application.log, application.log.0, application.log.2, application.log.10, so 2 sorts before
   * 10 unlike in plain string order. Names with equal indexes count as one TreeSet element.
   */
  public List<File> getLogFiles() {

    Set<String> sortedLogFiles = new TreeSet<String>(new LogFileNameComparator());
    List<File> logFiles = new ArrayList<File>();

    for (String fileName : root.list()) {
      if (fileName.startsWith(FileLogger.fileName)) {
        sortedLogFiles.add(fileName);
      }
    }
    for (String lfn : sortedLogFiles) {
      logFiles.add(new File(root, lfn));
    }
    return logFiles;
  }

  private static class LogFileNameComparator implements Comparator<String> {

    @Override
    public int compare(String lfn1, String lfn2) {
      return getLogFileIndex(lfn1) - getLogFileIndex(lfn2);
    }

  }

  private static int getLogFileIndex(String lfn) {
    // Takes the part after the configured file name and a dot, so "application.log.3" gives 3;
    // the active file itself gives -1.
    String prefix = fileName + FileLoggerCallback.DOT;
    return lfn.startsWith(prefix) ? Integer.valueOf(lfn.substring(prefix.length())) : -1;
  }

  /**
   * With the default count of 10, successive calls give 0, 1, ..., 9 and then 0 again, so the
   * eleventh rotation reuses the first slot.
   */
  private long getNextLogFileIndex() {
    return fileIndex.incrementAndGet() % fileCount;
  }

  /**
   * The directory is set before the properties are read, so it is in place even when the asset is
   * missing. Each key is optional and falls back to its default.
   */
  public void setContext(Context context) {
    root = context.getFilesDir();
    try {
      InputStream propsStream = context.getAssets().open(PROPERTY_FILE);
      logProps.load(propsStream);
    } catch (IOException e) {
      // properties file not found - do nothing and leave the defaults
      return;
    }

    fileName = logProps.getProperty(K_LOG_FILE_NAME, FILE_NAME_DEF);
    // A value that does not parse leaves that limit at its current value and only logs a warning.
    try {
      String sfileSize = logProps.getProperty(K_LOG_FILE_SIZE, String.valueOf(FILE_SIZE_MAX_DEF));
      fileSize = Integer.valueOf(sfileSize);
    } catch (NumberFormatException nfe) {
      Log.w(LOG_TAG, "Failed to set file size from configuration", nfe);
    }

    try {
      String sfileCount = logProps.getProperty(K_LOG_FILE_COUNT, String.valueOf(FILE_COUNT_MAX_DEF));
      fileCount = Integer.valueOf(sfileCount);
    } catch (NumberFormatException nfe) {
      Log.w(LOG_TAG, "Failed to set file count from configuration", nfe);
    }

    try {
      String sfileAge = logProps.getProperty(K_LOG_FILE_AGE, String.valueOf(FILE_AGE_MAX_DEF));
      fileAge = Integer.valueOf(sfileAge);
    } catch (NumberFormatException nfe) {
      Log.w(LOG_TAG, "Failed to set file age from configuration", nfe);
    }
  }

/**
 * On success every collected file is deleted. Either way the list is emptied, so after a failed
 * upload, uploadClientLogs must collect the files again.
 */
public synchronized void uploadFinished(boolean uploadWasSuccessful) {
    if (uploadWasSuccessful) {
      for (File lf : uploaded) {
        lf.delete();
      }
      uploaded.clear();
    } else {
      uploaded.clear();
    }
  }
  
  /**
   * The active file is rotated first so that its entries are included; then each file named with
   * the configured name plus a suffix is collected.
   */
  public synchronized void uploadClientLogs() {
    fileLoggerCallback.switchToNewFile();
    for (String lfn : root.list()) {
      if (lfn.startsWith(fileName) && !lfn.equals(fileName)) {
        File lf = new File(root, lfn);
        uploaded.add(lf);
      }
    }
  }
  
  /**
   * Rotates the active file, then deletes every numbered file, so the next write starts a fresh
   * active file.
   */
  public void wipeLogs() {
    fileLoggerCallback.switchToNewFile();
    for (String lfn : root.list()) {
      if (lfn.startsWith(fileName) && !lfn.equals(fileName)) {
        File lf = new File(root, lfn);
        lf.delete();
      }
    }
  }
  
  private class FileLoggerCallback implements Handler.Callback {

    private static final String LOG_TAG = "FILE_LOGGER_TASK";

    private static final String DOT = ".";

    /**
     * Created lazily on first write or rotation; log uses it on the handler thread, and
     * switchToNewFile may use it from any thread.
     */
    private File currLogFile;

    /**
     * Runs on the handler thread. The permit is released even if writing throws, so a failing
     * entry cannot shrink the queue capacity. Returning false also lets the Handler's own
     * handleMessage run, which does nothing for this plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
      try {
        log((ClientLogEntryImpl) msg.obj);
      } finally {
        semaphore.release();
      }
      return false;
    }

    private void log(ClientLogEntryImpl logEntry) {
      if (currLogFile == null) {
        currLogFile = new File(root, fileName);
      }
      byte[] logData = FileLogSerializer.serialize(logEntry);
      // With the 102,400-byte default, a 102,000-byte file and a 500-byte entry give 102,504, so
      // the file is rotated before the write. An entry larger than the limit still goes into the
      // fresh file.
      long logSize = logData.length + 4 /* buffer for storing size of the record */;
      if (currLogFile.length() + logSize > fileSize) {
        switchToNewFile();
      }
      OutputStream os = null;
      DataOutputStream dos = null;
      try {
        os = new FileOutputStream(currLogFile, true);
        dos = new DataOutputStream(os);
        // The length is flushed through the DataOutputStream before the payload goes directly to
        // the underlying stream, which keeps the prefix ahead of the data as the reader expects.
        dos.writeInt(logData.length);
        dos.flush();
        os.write(logData);
      } catch (FileNotFoundException fnfe) {
        Log.e(LOG_TAG, "Failed to write log into file", fnfe);
      } catch (IOException e) {
        Log.e(LOG_TAG, "Failed to write log into file", e);
      } finally {
        if (dos != null) {
          try {
            dos.close();
            if (os != null) {
              os.close();
            }
          } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to close stream during log writing", e);
          }
        }
      }

    }

    /**
     * Synchronized because it runs on the handler thread and also from uploadClientLogs and
     * wipeLogs on caller threads. It renames the active file to the next numbered slot and points
     * currLogFile at a new, not yet created active file.
     */
    private synchronized void switchToNewFile() {
      if (currLogFile == null) {
        // nothing logged yet in this process: an active file left by an earlier run is rotated too
        currLogFile = new File(root, fileName);
      }
      long currIndex = getNextLogFileIndex();
      File nlf = createLogFile(root, currIndex);

      currLogFile.renameTo(nlf);
      currLogFile = new File(root, fileName);
    }

    /**
     * Deletes any file at the target index so the rename can take its place, then prunes expired
     * files.
     */
    private File createLogFile(File logRoot, long index) {
      StringBuilder sb = new StringBuilder(fileName).append(DOT).append(index);
      File file = null;
      if (logRoot.canWrite()) {
        file = new File(logRoot, sb.toString());
        if (file.exists()) {
          file.delete();
        }
      }
      checkForOldLogFiles();
      return file;
    }

    /**
     * With the default limit, a file last modified eight days ago is 691,200,000 ms old, which
     * exceeds 604,800,000, so it is deleted. The active file is also checked.
     */
    private void checkForOldLogFiles() {
      FileLogger logger = FileLogger.getInstance();
      List<File> logFiles = logger.getLogFiles();

      for (File file : logFiles) {
        long tooOld = System.currentTimeMillis() - file.lastModified();
        if (tooOld > fileAge) {
          file.delete();
        }
      }
    }
  }

}
