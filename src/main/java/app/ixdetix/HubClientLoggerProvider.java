package app.ixdetix;

import com.tormemex.hub.ixdetix.client.IxdeTixClientLogger;
import com.tormemex.hub.ixdetix.client.IxdeTixClientLoggerProvider;

import logging.AppLog;

/**
 * Gives the hub client loggers that write to the app's log, each message led by the class name.
 */
public class HubClientLoggerProvider implements IxdeTixClientLoggerProvider {

    @Override
    public IxdeTixClientLogger getLogger(Class<?> clazz) {
        // Taken once and captured by the returned logger.
        final String name = clazz.getSimpleName();
        return new IxdeTixClientLogger() {
            @Override
            public void logError(String message, Throwable t) {
                // Messages read "Name: message", e.g. a class HubSocket logging "closed" gives
                // "HubSocket: closed".
                AppLog.error(t, "%s: %s", name, message);
            }

            @Override
            public void logInfo(String message) {
                AppLog.info("%s: %s", name, message);
            }

            @Override
            public void logDebug(String message) {
                AppLog.debug("%s: %s", name, message);
            }
        };
    }
}
