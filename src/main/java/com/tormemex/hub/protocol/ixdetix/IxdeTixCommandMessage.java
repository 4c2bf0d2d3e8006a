/*
 * Base for command messages: each one has operation type COMMAND and records the CommandRequest
 * that its subclass constructor passes in.
 */
package com.tormemex.hub.protocol.ixdetix;

/**
 * A message of type command
 *
 */

public class IxdeTixCommandMessage extends IxdeTixMessage {

    /**
     * Declaration order matches the byte codes in readCommandRequest, from 0 for
     * START_STATUS_UPDATES to 5 for IXDETIX_CONTACT_CHANGE.
     */
    public enum CommandRequest {
        START_STATUS_UPDATES,
        STOP_STATUS_UPDATES,
        START_PPM_UPDATES,
        STOP_PPM_UPDATES,
        DATA_VALUE_CHANGE,
        IXDETIX_CONTACT_CHANGE,
    }

    private CommandRequest commandRequest;
    public IxdeTixCommandMessage(CommandRequest commandRequest) {
        super(OperationType.COMMAND);
        this.commandRequest = commandRequest;
    }

}
