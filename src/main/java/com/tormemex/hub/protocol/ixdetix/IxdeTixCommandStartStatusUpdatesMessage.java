/*
 * Command without fields of its own that carries only START_STATUS_UPDATES.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixCommandStartStatusUpdatesMessage extends IxdeTixCommandMessage {
    public IxdeTixCommandStartStatusUpdatesMessage() {
        super(CommandRequest.START_STATUS_UPDATES);
    }
}
