/*
 * Identifies a device when a session opens. The Integer constructor sends HELLO_DEVICE_ID and the
 * String constructor sends HELLO_DEVICE_UDID; both wrap the value in an IxdeTixInstanceDeviceId,
 * which getDeviceId returns.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstanceDeviceId;

public class IxdeTixControlHelloMessage extends IxdeTixControlMessage {
    IxdeTixInstanceDeviceId deviceId;

    public IxdeTixControlHelloMessage(Integer deviceId) {
        super(ControlCommand.HELLO_DEVICE_ID);
        this.deviceId = new IxdeTixInstanceDeviceId(deviceId);
    }

    public IxdeTixControlHelloMessage(String udid) {
        super(ControlCommand.HELLO_DEVICE_UDID);
        this.deviceId = new IxdeTixInstanceDeviceId(udid);
    }

    public IxdeTixInstanceDeviceId getDeviceId() {
        return deviceId;
    }
}
