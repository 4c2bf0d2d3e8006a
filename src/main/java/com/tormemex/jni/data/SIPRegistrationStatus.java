package com.tormemex.jni.data;

/**
 * A SIP registration state as the native library reports it: one of REGISTRATION_STATE_IDLE,
 * _REGISTERING, _REGISTERED, _UNREGISTERING, _UNREGISTERED or _WAITING, with an optional text.
 */
public class SIPRegistrationStatus {
    private final String registrationState;
    private final String statusText;

    /**
     * Both values are stored as given; the state is not checked against the listed names.
     */
    public SIPRegistrationStatus(String registrationState, String statusText) {
        this.registrationState = registrationState;
        this.statusText = statusText;
    }

    public String getRegistrationState() {
        return this.registrationState;
    }

    public String getStatusText() {
        return this.statusText;
    }
}
