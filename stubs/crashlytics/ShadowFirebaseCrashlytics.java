package crashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics crash-reporting service under Robolectric: the service is not
 * rebuilt and nothing leaves the machine. The messages and exceptions the app reports are kept in
 * memory, where a test can read them.
 */
@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private final List<String> messages = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    /**
     * Needs no initialised FirebaseApp, unlike the library, whose getInstance throws without one.
     */
    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }
        return instance;
    }

    @Implementation
    protected void log(String message) {
        messages.add(message);
    }

    @Implementation
    protected void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }
}
