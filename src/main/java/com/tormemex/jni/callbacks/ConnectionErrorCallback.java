/*
 * Functional interface with one no-argument method that reports a connection error.
 */
package com.tormemex.jni.callbacks;

@FunctionalInterface
public interface ConnectionErrorCallback {
    void handleCxnError();
}
