/*
 * Abstract base for connection-management messages: each one has operation type CONTROL and a
 * ControlCommand chosen by the subclass constructor.
 */
package com.tormemex.hub.protocol.ixdetix;

/**
 * A message for connection management
 */

public abstract class IxdeTixControlMessage extends IxdeTixMessage {

    /**
     * Declaration order matches the byte codes in readControlCommand, 0 through 4.
     */
    public enum ControlCommand {
        HELLO_DEVICE_ID,
        HELLO_DEVICE_UDID,
        LOGIN_USER_ID,
        LOGOFF_USER_ID,
        GOODBYE;
    }
    private ControlCommand controlCommand;
    public IxdeTixControlMessage(ControlCommand controlCommand) {
        super(OperationType.CONTROL);
        this.controlCommand = controlCommand;
    }

}
