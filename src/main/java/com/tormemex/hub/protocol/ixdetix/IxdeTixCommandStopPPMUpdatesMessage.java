/*
 * Command without fields of its own that carries only STOP_PPM_UPDATES.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixCommandStopPPMUpdatesMessage extends IxdeTixCommandMessage {
    public IxdeTixCommandStopPPMUpdatesMessage() {
        super(CommandRequest.STOP_PPM_UPDATES);
    }
}
