/*
 * Connection lifecycle states, stored in IxdeTixInstance's connectionStatus field.
 */
package com.tormemex.hub.ixdetix.datamodel;

public enum ConnectedStatus {
    DISCONNECTED,
    CONNECTING,
    RECONNECTING,
    CONNECTED,
    DISCONNECTING,
    ERROR,
    REMOTE_DISCONNECT,
}
