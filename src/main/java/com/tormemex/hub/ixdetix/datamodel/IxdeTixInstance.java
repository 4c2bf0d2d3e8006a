/*
 * Represents one device's state: identity, version strings, connection and recording status, audio
 * and signal levels, and on/off flags, nearly all nullable. Identity rests only on the device id,
 * which equals, hashCode and clone all handle. Status and level fields can therefore be updated in
 * place on an object kept in a hash set or map. The constructor decides how the id is built, from
 * an Integer or from a String, and ids built the two ways never compare equal.
 */
package com.tormemex.hub.ixdetix.datamodel;

public class IxdeTixInstance implements Cloneable {

    private String name = null;
    private String serialNumber = null;
    private String firmwareVersion = null;
    private String hardwareVersion = null;
    private IxdeTixInstanceDeviceId deviceId = null;
    private ConnectedStatus connectionStatus = null;
    private RecordingStatus recordingStatus = null;
    /**
     * autoReconnect starts true and can only be set from a primitive boolean, so it is never null
     * and getAutoReconnect can unbox it. The other flags here start null and stay null until set.
     */
    private Boolean online = null, autoReconnect = true, muted = null, hold = null, echoCancel = null;
    private Byte signalLevel = null, volume = null, gain = null, inputLevel = null, outputLevel = null, batteryLevel = null;
    private String label = null;
    private Integer sessionId = null;
    private boolean modified = false;

    public IxdeTixInstance() {
    }

    /**
     * Object.clone copies each field by reference, and then the device id is replaced by its own
     * copy. The remaining fields are Strings, boxed values or enum constants, which cannot change,
     * so the copy shares no mutable state with the original.
     */
    @Override
    public IxdeTixInstance clone() {
        IxdeTixInstance cloned = null;

        try {
            cloned = (IxdeTixInstance) super.clone();
            if (deviceId != null)
                cloned.deviceId = deviceId.clone();
        } catch (CloneNotSupportedException e) {

        }

        return cloned;
    }

    /**
     * Matches on exact runtime class and device id only. An IxdeTixInstance and an
     * IxdeTixEEInstance with the same id are unequal. Two instances built with the no-argument
     * constructor both have a null id, so they are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IxdeTixInstance other = (IxdeTixInstance) obj;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        return true;
    }

    /**
     * Wraps the number as a device id marked as not coming from a string, so new
     * IxdeTixInstance(5) does not equal new IxdeTixInstance("5"). A null argument throws
     * NullPointerException inside the id constructor.
     */
    public IxdeTixInstance(Integer deviceId) {
        this.deviceId = new IxdeTixInstanceDeviceId(deviceId);
    }

    public IxdeTixInstance(String deviceId) {
        this.deviceId = new IxdeTixInstanceDeviceId(deviceId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setSignalLevel(Byte signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public void setEchoCancel(Boolean echoCancel) {
        this.echoCancel = echoCancel;
    }

    public void setVolume(Byte volume) {
        this.volume = volume;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setRecordingStatus(RecordingStatus recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public void setInputLevel(Byte inputLevel) {
        this.inputLevel = inputLevel;
    }

    public void setOutputLevel(Byte outputLevel) {
        this.outputLevel = outputLevel;
    }

    public void setGain(Byte gain) {
        this.gain = gain;
    }

    public void setBatteryLevel(Byte batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setHold(Boolean hold) {
        this.hold = hold;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public ConnectedStatus getConnectionStatus() {
        return connectionStatus;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Uses only the device id, matching equals. A null id gives 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        return result;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public IxdeTixInstanceDeviceId getDeviceId() {
        return deviceId;
    }

    public Byte getSignalLevel() {
        return signalLevel;
    }

    public Boolean getMuted() {
        return muted;
    }

    public Boolean getEchoCancel() {
        return echoCancel;
    }

    public Byte getVolume() {
        return volume;
    }

    public Boolean getOnline() {
        return online;
    }

    public RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public Byte getInputLevel() {
        return inputLevel;
    }

    public Byte getOutputLevel() {
        return outputLevel;
    }

    public Byte getGain() {
        return gain;
    }

    public Byte getBatteryLevel() {
        return batteryLevel;
    }

    public Boolean getHold() {
        return hold;
    }

    public String getLabel() {
        return label;
    }

    public boolean getAutoReconnect() {
        return autoReconnect;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public void setConnectionStatus(ConnectedStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
