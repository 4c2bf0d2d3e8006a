/*
 * Functional interface with one no-argument method for a remote disconnect.
 */
package com.tormemex.jni.callbacks;

@FunctionalInterface
public interface RemoteDisconnectHandler {
    void onRemoteDisconnect();
}
