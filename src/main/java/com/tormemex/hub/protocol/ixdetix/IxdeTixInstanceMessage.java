package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

/**
 * Every IxdeTix message containing an Instance has an OperationType and the Instance
 *
 */

public interface IxdeTixInstanceMessage<T extends IxdeTixInstance> {
    /**
     * Implemented by IxdeTixMessage, which gives instance messages their operation type.
     */
    IxdeTixMessage.OperationType getOperationType();
    T getInstance();
}
