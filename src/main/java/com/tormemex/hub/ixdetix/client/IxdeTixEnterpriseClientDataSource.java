/*
 * Supplies the current device state that the enterprise client reads when it builds a full
 * instance snapshot, plus the PPM levels sent when a PPM connection opens.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;

public interface IxdeTixEnterpriseClientDataSource
{
	public String  getName();
	public String  getSerialNumber();
	public String  getFirmwareVersion();
	public String  getHardwareVersion();
	public String  getLabel();
	public ConnectedStatus getConnectionStatus();
	public RecordingStatus getRecordingStatus();
	public boolean getOnline();
	public boolean getHold();
	public boolean getEchoCancel();
	public boolean getMuted();
	public byte    getSignalLevel();
	public byte    getBatteryLevel();
	public int     getSessionId();
	public byte    getVolume();
	public byte    getGain();
	public byte    getInputLevel();
	public byte    getOutputLevel();
	public int     getEeSlot();
	public String  getEeName();
	/**
	 * May return null; buildEeInstance then uses an empty string.
	 */
	public String  getEeAddress();
	public byte    getPpmLeft();
	public byte    getPpmRight();
}
