package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;

/**
 * Receives changes pushed from the server. Exceptions thrown here are logged by the client.
 */
public interface IxdeTixEnterpriseClientListener
{
	void onContactChanged(IxdeTixAddress contact);
	void onFlagAChanged(Boolean flag);
	void onFlagBChanged(Boolean flag);
	void onFlagCChanged(Boolean flag);
	void onFlagDChanged(Boolean flag);
	void onInputLevelChanged(Byte inputLevel);
	void onOutputLevelChanged(Byte outputLebel);
	void onConnectedStatusChanged(ConnectedStatus connectedStatus);
	void onRecordingStatusChanged(RecordingStatus recordingStatus);
}
