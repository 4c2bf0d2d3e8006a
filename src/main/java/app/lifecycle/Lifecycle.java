/*
 * State queries plus start and stop operations for a component, with a nested listener that
 * receives starting, started, failure, stopping and stopped callbacks; start can throw IOException
 * and stop can throw InterruptedException.
 */
package app.lifecycle;

import java.io.IOException;
import java.util.EventListener;

public interface Lifecycle {

    boolean isStarted();

    boolean isStarting();

    boolean isStopping();

    boolean isRunning();

    boolean isFailed();

    void start() throws IOException;

    void stop() throws InterruptedException;

    public interface Listener extends EventListener {
        void lifecycleStarting(Lifecycle event);

        void lifecycleStarted(Lifecycle event);

        void lifecycleFailure(Lifecycle event, Throwable th);

        void lifecycleStopping(Lifecycle event);

        void lifecycleStopped(Lifecycle event);
    }
}
