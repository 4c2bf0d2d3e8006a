/*
 * Two-valued recording state held in IxdeTixInstance's recordingStatus field.
 */
package com.tormemex.hub.ixdetix.datamodel;

public enum RecordingStatus {
    NOT_RECORDING,
    RECORDING,
}
