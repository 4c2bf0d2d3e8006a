/*
 * Wraps android.util.Log under one tag and drops messages below a minimum level unless the
 * platform reports the tag as loggable; getInstance hands out one shared default logger.
 */
package crashlytics;

import android.util.Log;

public class CrashLogger {

    static final CrashLogger DEFAULT = new CrashLogger("FirebaseCrashlytics");
    private final String tag;
    private int level;

    public CrashLogger(String tag) {
        this.tag = tag;
        this.level = Log.INFO;
    }

    /**
     * A message passes if its level is at or above the minimum, or if Log.isLoggable allows it for
     * this tag. The minimum is INFO from the constructor, so info, warn and error always pass,
     * while debug and verbose pass only when the tag's platform level permits them.
     */
    private boolean isLoggable(int level) {
        return this.level <= level || Log.isLoggable(this.tag, level);
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(this.tag, msg, tr);
        }
    }

    public void verbose(String msg) {
        verbose(msg, null);
    }

    public void verbose(String msg, Throwable tr) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(this.tag, msg, tr);
        }
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        if (isLoggable(Log.INFO)) {
            Log.i(this.tag, msg, tr);
        }
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(this.tag, msg, tr);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(this.tag, msg, tr);
        }
    }

    public static CrashLogger getInstance() {
        return DEFAULT;
    }
}
