/*
 * Contract for a native crash component: open a session, ask whether crash data exists overall or
 * for one session, and get a session's files.
 */
package crashlytics;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface NativeCrashComponent {
    CrashFileProvider getFilesProvider(String sessionId);

    boolean hasCrashData();

    boolean hasCrashDataForSession(String sessionId);

    void openSession(String sessionId, String appId, long sessionStartedAt, StaticSessionData sessionInfo);
}
