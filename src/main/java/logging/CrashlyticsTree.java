/*
 * Forwards app log calls to Firebase Crashlytics: verbose and debug calls are dropped, other
 * messages become breadcrumb logs, and error-level calls also record a non-fatal exception.
 */
package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.AppLog;

public class CrashlyticsTree extends AppLog.LogTree {
  @Override
  protected void log(int priority, String tag, String message, Throwable throwable) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG) {
      return;
    }
    if (message != null) {
      FirebaseCrashlytics.getInstance().log(message);
    }
    // Only ERROR records an exception; ASSERT is logged as a breadcrumb only.
    if (priority == Log.ERROR) {
      if (throwable == null) {
        // Without a throwable, one built from the message still gives Crashlytics a stack trace
        // taken here.
        throwable = new Throwable(message);
      }
      FirebaseCrashlytics.getInstance().recordException(throwable);
    }
  }
}
