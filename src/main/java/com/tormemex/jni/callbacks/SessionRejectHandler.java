/*
 * Single callback that receives a session rejection with an int reason code.
 */
package com.tormemex.jni.callbacks;

public interface SessionRejectHandler {
    void onSessionReject(int reason);
}
