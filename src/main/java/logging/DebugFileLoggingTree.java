/*
 * A file logger limited to one thread, with helpers that write INFO entries under a fixed tag when
 * debugging is on.
 */
package logging;

import android.util.Log;

public class DebugFileLoggingTree extends FileLoggingTree {

  private final long threadId;
  private final String tag;
  private final boolean debugEnabled;

  public DebugFileLoggingTree(String logDir, String fileNamePrefix, int maxFileSize, int maxBackupIndex, boolean debugEnabled, long threadId, String tag) {
    // With debugging off the threshold is ASSERT, so only assert-level calls from the owning
    // thread reach the file.
    super(logDir, fileNamePrefix, maxFileSize, maxBackupIndex, debugEnabled ? Log.INFO : Log.ASSERT);
    this.threadId = threadId;
    this.debugEnabled = debugEnabled;
    this.tag = tag;
  }

  // Only messages logged from the thread with threadId are written.
  @Override
  protected void log(int priority, String tag, String message, Throwable throwable) {
    if (Thread.currentThread().getId() == threadId) {
      super.log(priority, tag, message, throwable);
    }
  }

  public void debug(String msg) {
    if (debugEnabled) {
      // INFO meets the INFO threshold set when debugging is on, so these entries pass the parent's
      // priority check.
      log(Log.INFO, tag, msg, null);
    }
  }

  public void debugFormat(String msg, Object... params) {
    if (debugEnabled) {
      // String.format runs only when debugging is on, so disabled calls skip the formatting cost.
      log(Log.INFO, tag, String.format(msg, params), null);
    }
  }
}
