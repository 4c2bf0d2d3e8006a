/*
 * LOGOFF_USER_ID control message that stores the given user id as it is, and getUserId returns it.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixControlLogoffMessage extends IxdeTixControlMessage {
    Integer userId;

    public IxdeTixControlLogoffMessage(Integer userId) {
        super(ControlCommand.LOGOFF_USER_ID);
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
