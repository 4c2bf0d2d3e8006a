/*
 * Stands in for a native crash component that arrives later through a Deferred. Until it is
 * delivered, the queries report no crash data and hand out a file provider whose files are all
 * null. Session opens are queued on the deferred and replayed against the real component once it
 * exists. The delivered component is kept in an atomic reference, so a reader on any thread sees
 * either null or the delivered instance.
 */
package crashlytics;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class DeferredNativeComponent implements NativeCrashComponent {
    /**
     * Shared by every caller before the native component arrives; each of its getters returns
     * null.
     */
    private static final CrashFileProvider emptyFileProvider = new EmptyFileProvider();
    private final Deferred<NativeCrashComponent> deferredNative;
    /**
     * Null until onNativeAvailable runs. The query methods read it once into a local, so a
     * concurrent set cannot change the value between the null check and the call.
     */
    private final AtomicReference<NativeCrashComponent> nativeComponent = new AtomicReference<>(null);

    private static final class EmptyFileProvider implements CrashFileProvider {
        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getMinidumpFile() {
            return null;
        }

        @Override
        public File getOsFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getUserFile() {
            return null;
        }
    }

    public DeferredNativeComponent(Deferred<NativeCrashComponent> deferredNative) {
        this.deferredNative = deferredNative;
        // Registers the callback that stores the component; until it fires, getFilesProvider and
        // both hasCrashData methods take their fallback paths.
        deferredNative.whenAvailable(deferredHandle -> onNativeAvailable(deferredHandle));
    }

    private void onNativeAvailable(Provider<NativeCrashComponent> deferredNative) {
        CrashLogger.getInstance().debug("Crashlytics native component now available.");
        this.nativeComponent.set(deferredNative.get());
    }

    private static void openSessionWhenAvailable(String sessionId, String appId, long sessionStartedAt, StaticSessionData sessionInfo, Provider<NativeCrashComponent> deferredNative) {
        deferredNative.get().openSession(sessionId, appId, sessionStartedAt, sessionInfo);
    }

    @Override
    public void openSession(String sessionId, String appId, long sessionStartedAt, StaticSessionData sessionInfo) {
        CrashLogger.getInstance().verbose("Deferring native open session: " + sessionId);
        // Each call registers its own callback with the arguments captured now, so every session
        // opened before the component is ready is still forwarded to it later.
        this.deferredNative.whenAvailable(deferredHandle -> openSessionWhenAvailable(sessionId, appId, sessionStartedAt, sessionInfo, deferredHandle));
    }

    @Override
    public CrashFileProvider getFilesProvider(String sessionId) {
        NativeCrashComponent nativeCrashComponent = this.nativeComponent.get();
        return nativeCrashComponent == null ? emptyFileProvider : nativeCrashComponent.getFilesProvider(sessionId);
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        NativeCrashComponent nativeCrashComponent = this.nativeComponent.get();
        return nativeCrashComponent != null && nativeCrashComponent.hasCrashDataForSession(sessionId);
    }

    @Override
    public boolean hasCrashData() {
        NativeCrashComponent nativeCrashComponent = this.nativeComponent.get();
        return nativeCrashComponent != null && nativeCrashComponent.hasCrashData();
    }
}
