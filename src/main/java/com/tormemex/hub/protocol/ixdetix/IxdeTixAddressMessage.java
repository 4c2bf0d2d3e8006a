package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;

/**
 * Marker for IxdeTix messages carrying an Address
 */

public interface IxdeTixAddressMessage<T extends IxdeTixAddress> {
}
