/*
 * Functional interface that receives a connection state as a raw int.
 */
package com.tormemex.jni.callbacks;

@FunctionalInterface
public interface ConnectionStateCallback {
    void handleCxnStateUpdate(int state);
}
