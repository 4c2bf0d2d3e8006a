/*
 * Receives device changes forwarded from the server connection. The client logs any exception
 * thrown here and does not rethrow it.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;

public interface IxdeTixEnterpriseClientListener
{
	void onContactChanged(IxdeTixAddress contact);
	void onOnlineChanged(Boolean flag);
	void onMutedChanged(Boolean flag);
	void onHoldChanged(Boolean flag);
	void onEchoCancelChanged(Boolean flag);
	void onInputLevelChanged(Byte inputLevel);
	void onOutputLevelChanged(Byte outputLevel);
	void onConnectedStatusChanged(ConnectedStatus connectedStatus);
	void onRecordingStatusChanged(RecordingStatus recordingStatus);
}
