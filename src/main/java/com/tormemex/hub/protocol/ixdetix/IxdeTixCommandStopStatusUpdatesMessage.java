/*
 * Command without fields of its own that carries only STOP_STATUS_UPDATES.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixCommandStopStatusUpdatesMessage extends IxdeTixCommandMessage {
    public IxdeTixCommandStopStatusUpdatesMessage() {
        super(CommandRequest.STOP_STATUS_UPDATES);
    }
}
