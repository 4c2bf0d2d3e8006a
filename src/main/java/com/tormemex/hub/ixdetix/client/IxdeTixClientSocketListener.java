/*
 * Callbacks from the socket to the device side: connection lifecycle, commands to start or stop
 * status and PPM updates, and per-field changes pushed by the hub.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;

public interface IxdeTixClientSocketListener {

    /**
     * Receives the instance's battery level from a data value change.
     */
    public void onInputLevelChanged(Byte inputLevel);

    public void onContactChanged(IxdeTixAddress ixdeTixAddress);

    public void onOnlineChanged(Boolean online);

    public void onConnectedStatusChanged(ConnectedStatus status);

    /**
     * Receives the instance's signal level from a data value change.
     */
    public void onOutputLevelChanged(Byte outputLevel);

    public void onRecordingStatusChanged(RecordingStatus recordingStatus);

    public void onMutedChanged(Boolean muted);

    public void onHoldChanged(Boolean hold);

    public void onEchoCancelChanged(Boolean echoCancel);

    public void startPpmUpdates();

    public void startStatusUpdates();

    void onSocketClosed(IxdeTixClientSocket ixdeTixClientSocket);

    /**
     * Also called, just before stopStatusUpdates, when the hub stops status updates.
     */
    public void stopPpmUpdates();

    public void onSocketConnected(IxdeTixClientSocket ixdeTixClientSocket);

    public void stopStatusUpdates();
}
