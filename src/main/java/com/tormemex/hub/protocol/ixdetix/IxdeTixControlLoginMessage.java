/*
 * LOGIN_USER_ID control message that stores the given user id as it is, and getUserId returns it.
 */
package com.tormemex.hub.protocol.ixdetix;

public class IxdeTixControlLoginMessage extends IxdeTixControlMessage {
    Integer userId;

    public IxdeTixControlLoginMessage(Integer userId) {
        super(ControlCommand.LOGIN_USER_ID);
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
