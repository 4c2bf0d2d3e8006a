/*
 * Passes calls at DEBUG priority or higher to the base tree and drops verbose ones.
 */
package logging;

import android.util.Log;

import logging.AppLog;

public class MinPriorityTree extends AppLog.LogTree {
  @Override
  protected void log(int priority, String tag, String message, Throwable throwable) {
    if (priority >= Log.DEBUG) {
      super.log(priority, tag, message, throwable);
    }
  }

}
