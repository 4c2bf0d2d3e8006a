/*
 * Lets the implementer supply SIP configuration and a send-only flag, start and stop an update
 * timer, and receive registration status changes.
 */
package com.tormemex.jni.callbacks;

import com.tormemex.jni.data.AndroidTormemexSIPConfiguration;
import com.tormemex.jni.data.SIPRegistrationStatus;

@SuppressWarnings("JniMissingFunction")
public interface SIPCallback {
    boolean isSendOnly();

    AndroidTormemexSIPConfiguration getSIPConfigurationParameters();

    void startSIPUpdateTimer();

    void stopSIPUpdateTimer();

    void registrationStateUpdate(SIPRegistrationStatus regStatus);
}
