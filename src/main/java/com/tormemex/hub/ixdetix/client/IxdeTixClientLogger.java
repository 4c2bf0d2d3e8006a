/*
 * Logging hooks for the socket client: errors with a throwable, plus info and debug text.
 */
package com.tormemex.hub.ixdetix.client;

public interface IxdeTixClientLogger {

    public void logError(String message, Throwable t);

    public void logInfo(String message);

    public void logDebug(String message);

}
