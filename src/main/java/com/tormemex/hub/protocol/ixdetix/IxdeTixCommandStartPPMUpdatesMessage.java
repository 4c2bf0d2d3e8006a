/*
 * Command without fields of its own that carries only START_PPM_UPDATES.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixCommandStartPPMUpdatesMessage extends IxdeTixCommandMessage {
    public IxdeTixCommandStartPPMUpdatesMessage() {
        super(CommandRequest.START_PPM_UPDATES);
    }
}
