/*
 * Writes log lines to rotating files off the caller's thread: log builds a timestamped line and
 * posts it as a message, and a handler on a dedicated thread appends it to the current file. The
 * handler owns the writer and the file state and rotates the numbered files once the current one
 * reaches the size limit. destroy flushes and stops the thread, and clearLogs stops it and deletes
 * the numbered files.
 */
package logging;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.AppLog;

public class FileLoggingTree extends AppLog.LogTree {
  /**
   * Receives the formatted lines; it runs on handlerThread's looper.
   */
  final LogWriterHandler handler;
  private final HandlerThread handlerThread;
  /**
   * SimpleDateFormat is not thread-safe; it is used only inside log, under its own lock.
   */
  private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

  /**
   * Calls below this Log priority are dropped before any formatting.
   */
  private final int minPriority;
  public FileLoggingTree(String logDir, String fileNamePrefix, int maxFileSize, int maxBackupIndex, int minPriority) {
    this.minPriority = minPriority;
    handlerThread = new HandlerThread("ReportITFileLogger");
    // The thread must be started first, since getLooper returns null for a thread that has not
    // started.
    handlerThread.start();
    handler = new LogWriterHandler(handlerThread.getLooper(), logDir, fileNamePrefix, maxFileSize, maxBackupIndex);
    AppLog.d("[FileLoggingTree] File logger initialized at " + logDir);
  }

  @Override protected void log(int priority, String tag, String message, Throwable t) {
    if (priority >= minPriority) {
      String prefix;
      synchronized (dateFormat) {
        // Each entry starts with a newline, so a line is ended by the next entry rather than by
        // its own text.
        prefix = "\n" + dateFormat.format(new Date()) + " " + tag + ": ";
      }
      // The priority travels as the message's what field and the text as obj; the handler reads
      // only obj.
      handler.sendMessage(handler.obtainMessage(priority, prefix + message));
    }
  }

  public synchronized void destroy() {
    try {
      if (handler != null) {
        // openWriter hands back the current writer, and may open or rotate a file before the
        // flush.
        Writer writer = handler.openWriter();
        if (writer != null) {
          writer.flush();
        }
      }
      if (handlerThread != null) {
        // quitSafely lets lines already due in the queue be written before the looper stops.
        handlerThread.quitSafely();
      }
      if (handler != null) {
        handler.closeWriter();
        handler.getLooper().quitSafely();
      }
    } catch (Exception e) {
      Log.w("FileLoggingTree", "Unable get to destroy logging setup", e);
    }
  }

  public synchronized void clearLogs() {
    try {
      if (handlerThread != null) {
        handlerThread.quitSafely();
      }
      if (handler != null) {
        handler.closeWriter();
        handler.getLooper().quitSafely();
        // Counting down from maxBackupIndex to 1 includes prefix1.log, the file that was being
        // written.
        for (int i = handler.maxBackupIndex; i >= 1; i--) {
          File f = new File(handler.logDir + File.separator + handler.fileNamePrefix + i + ".log");
          if (f.exists()) {
            boolean deleted = f.delete();
            if (!deleted) {
              Log.w("FileLoggingTree", "Unable get to delete log file");
            }
          }
        }
      }
    } catch (Exception e) {
      Log.w("FileLoggingTree", "Unable get to destroy logging setup", e);
    }
  }

  /**
   * Runs on the logging thread, where handleMessage uses currentFile and writer; files are named
   * logDir/prefix plus n plus .log, with 1 the file in use and higher numbers older backups.
   */
  private static class LogWriterHandler extends Handler {
    private final String logDir;

    private final String fileNamePrefix;
    private final int maxFileSize;
    private final int maxBackupIndex;

    private File currentFile;
    private FileWriter writer;


    LogWriterHandler(Looper looper, String logDir, String fileNamePrefix, int maxFileSize, int maxBackupIndex) {
      super(looper);
      this.logDir = logDir;
      this.fileNamePrefix = fileNamePrefix;
      this.maxFileSize = maxFileSize;
      this.maxBackupIndex = maxBackupIndex;
    }

    // Opens the first log file, rotating the numbered files once the current one reaches maxFileSize.
    @SuppressLint("LogNotTimber")
    private FileWriter openWriter() throws IOException {
      boolean openNewFile = false;
      if (currentFile == null) {
        File dir = new File(logDir);
        if (!dir.exists()) {
          if (!dir.mkdirs()) {
            throw new IOException("Unable to create logging directory");
          }
        }
        openNewFile = true;
      } else if (currentFile.length() >= maxFileSize) {
        if (writer != null) {
          writer.close();
        }
        // Going from the highest index down frees each target name before it is used: with
        // maxBackupIndex 3, file 3 is deleted, 2 becomes 3, 1 becomes 2, and a new 1 is opened
        // below.
        for (int i = maxBackupIndex; i >= 1; i--) {
          File f = new File(logDir + File.separator + fileNamePrefix + i + ".log");
          if (f.exists()) {
            if (i == maxBackupIndex) {
              if (!f.delete()) {
                Log.w("FileLoggingTree", "Unable to delete file");
              }
            } else {
              if (!f.renameTo(new File(logDir + File.separator + fileNamePrefix + (i + 1) + ".log"))) {
                Log.w("FileLoggingTree", "Unable to rename file");
              }
            }
          }
        }
        openNewFile = true;
      }
      if (openNewFile) {
        currentFile = new File(logDir + File.separator + fileNamePrefix + "1.log");
        if (!currentFile.exists()) {
          if (!currentFile.createNewFile()) {
            throw new IOException("Unable to create new empty log file");
          }
        }
        // Append mode keeps any earlier contents of prefix1.log, such as lines from a previous
        // run.
        writer = new FileWriter(currentFile, true);
      }
      return writer;
    }

    public void closeWriter() {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          Log.w("FileLoggingTree", "Unable to close fileWriter");
        }
      }
    }

    @SuppressLint("LogNotTimber")
    @Override public void handleMessage(Message msg) {
      try {
        String message = (String) msg.obj;
        if (message != null) {
          Writer fileWriter = openWriter();
          if (fileWriter != null) {
            fileWriter.append(message);
            // Each entry is flushed at once so the file stays current if the process ends.
            fileWriter.flush();
          }
        }
      } catch (IOException e) {
        Log.w("FileLoggingTree", "Problem trying to write to log file", e);
        // After a write failure the writer is closed, and the next write opens the file again.
        try {
          if (writer != null) {
            writer.close();
          }
        } catch (IOException ex) {
          Log.w("FileLoggingTree", "Unable to close fileWriter");
        }
        // Clearing currentFile sends the next write down the first-open branch, which recreates
        // the directory and file if needed.
        currentFile = null;
      }
    }
  }
}
