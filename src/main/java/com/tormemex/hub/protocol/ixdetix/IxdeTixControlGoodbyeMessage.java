/*
 * Control message without fields that carries only the GOODBYE command.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixControlGoodbyeMessage extends IxdeTixControlMessage {
    public IxdeTixControlGoodbyeMessage() {
        super(ControlCommand.GOODBYE);
    }
}
