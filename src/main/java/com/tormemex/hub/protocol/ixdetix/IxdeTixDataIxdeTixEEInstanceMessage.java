/*
 * Data message typed to IxdeTixEEInstance. Its parent constructor tags it IXDETIX_INSTANCE and
 * keeps a modified clone of the instance.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;

/**
 * A message containing device instance data
 *
 *
 */
public class IxdeTixDataIxdeTixEEInstanceMessage extends IxdeTixDataIxdeTixInstanceMessage<IxdeTixEEInstance> {
    public IxdeTixDataIxdeTixEEInstanceMessage(IxdeTixEEInstance instance) {
        super(instance);
    }


}
