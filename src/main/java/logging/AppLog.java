package logging;


import timber.log.Timber;

/**
 * The app's logging facade over Timber: the planted LogTrees receive every message.
 */
public final class AppLog {

  /**
   * Static facade only, never instantiated.
   */
  private AppLog() {
  }

  /**
   * Base of the app's trees: a logcat tree whose tag is the class that called AppLog.
   */
  public static class LogTree extends Timber.DebugTree {
    /**
     * Timber tags by the frame it was given, which is inside AppLog. Walking a fresh stack trace
     * finds the first frame outside Timber and AppLog, so the tag names the real caller.
     */
    @Override
    protected String createStackElementTag(StackTraceElement element) {
      for (StackTraceElement caller : new Throwable().getStackTrace()) {
        String name = caller.getClassName();
        // The prefix test on AppLog's name also skips nested classes such as AppLog$LogTree.
        if (!name.startsWith("timber.log.") && !name.startsWith(AppLog.class.getName())) {
          return super.createStackElementTag(caller);
        }
      }
      // Reached only when every frame belongs to Timber or AppLog. It falls back to the element
      // Timber chose.
      return super.createStackElementTag(element);
    }
  }

  /**
   * With no tree planted, every call below is dropped.
   */
  public static void plant(LogTree tree) {
    Timber.plant(tree);
  }

  public static void uprootAll() {
    Timber.uprootAll();
  }

  /**
   * The methods below pass message and args straight to Timber, which formats with String.format
   * only when args are given. Many are aliases at the same priority.
   */
  public static void verbose(String message, Object... args) {
    Timber.v(message, args);
  }

  public static void d(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void debug(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void debug(Throwable t, String message, Object... args) {
    Timber.d(t, message, args);
  }

  public static void logFormatted(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void i(String message, Object... args) {
    Timber.i(message, args);
  }

  public static void info(String message, Object... args) {
    Timber.i(message, args);
  }

  public static void w(String message, Object... args) {
    Timber.w(message, args);
  }

  public static void warn(String message, Object... args) {
    Timber.w(message, args);
  }

  public static void warn(Throwable t, String message, Object... args) {
    Timber.w(t, message, args);
  }

  public static void warning(String message, Object... args) {
    Timber.w(message, args);
  }

  public static void warnWithCause(Throwable t, String message, Object... args) {
    Timber.w(t, message, args);
  }

  public static void logWarning(String message) {
    Timber.w(message);
  }

  public static void e(String message, Object... args) {
    Timber.e(message, args);
  }

  public static void e(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  public static void error(String message, Object... args) {
    Timber.e(message, args);
  }

  public static void error(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  public static void errorWithCause(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  public static void exception(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  public static void failure(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  /**
   * wtf logs at Timber's ASSERT priority, the only place that priority is used here.
   */
  public static void critical(Throwable t, String message, Object... args) {
    Timber.wtf(t, message, args);
  }

  public static void logError(Throwable t, String message) {
    Timber.e(t, message);
  }

  public static void logFailure(Throwable t, String message) {
    Timber.e(t, message);
  }

  /**
   * Logs the throwable alone, with no message.
   */
  public static void logException(Throwable t) {
    Timber.e(t);
  }

  public static void logException(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  /** A message at the given android.util.Log priority, as the native library sends them. */
  public static void log(int priority, String message, Object... args) {
    // priority must be an android.util.Log constant such as Log.DEBUG. Timber hands it to each
    // tree.
    Timber.log(priority, message, args);
  }

  /**
   * This overload has no args, so the message is not formatted and a '%' in it is logged as
   * written.
   */
  public static void log(String message) {
    Timber.i(message);
  }
}
