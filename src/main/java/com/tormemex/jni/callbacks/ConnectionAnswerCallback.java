/*
 * Callbacks for incoming calls: deciding acceptance, ringing start and stop by connection id, and
 * the answered address.
 */
package com.tormemex.jni.callbacks;

public interface ConnectionAnswerCallback {
    void answeredCall(String address);

    boolean canAcceptIncomingCall(String address);

    void startRinging(int cxnId, String address);

    void stopRinging(int cxnId);
}
