/*
 * Fixes the data-value-change command to IxdeTixEEInstance, so the parent clones the instance and
 * marks the clone modified.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;

public class IxdeTixCommandEEDataValueChangeMessage extends IxdeTixCommandDataValueChangeMessage<IxdeTixEEInstance> {

    public IxdeTixCommandEEDataValueChangeMessage(IxdeTixEEInstance instance) {
        super(instance);
    }
}
