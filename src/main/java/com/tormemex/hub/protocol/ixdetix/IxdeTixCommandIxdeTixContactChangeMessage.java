/*
 * Wraps an address in an IXDETIX_CONTACT_CHANGE command. The constructor stores the result of
 * address.clone() rather than the argument, and getAddress returns that stored object.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;

public class IxdeTixCommandIxdeTixContactChangeMessage<T extends IxdeTixAddress> extends IxdeTixCommandMessage
        implements IxdeTixAddressMessage<T> {
    T address;

    public IxdeTixCommandIxdeTixContactChangeMessage(T address) {
        super(CommandRequest.IXDETIX_CONTACT_CHANGE);
        this.address = (T) address.clone();
    }

    public T getAddress() {
        return address;
    }
}
