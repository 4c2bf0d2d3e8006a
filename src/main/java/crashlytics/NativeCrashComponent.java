package crashlytics;

import app.system.c0_2;

/**
 * Contract for the native crash side: per-session crash files, crash-data checks, and opening a
 * session.
 */
public interface NativeCrashComponent {
    CrashFileProvider getFilesProvider(String sessionId);

    boolean hasCrashData();

    /**
     * Reports whether the given session has native crash data.
     */
    boolean hasCrashDataForSession(String sessionId);

    void openSession(String sessionId, String appId, long sessionStartedAt, c0_2 sessionInfo);
}
