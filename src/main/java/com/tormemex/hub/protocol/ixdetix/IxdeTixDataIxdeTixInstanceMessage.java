package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

/**
 * A message containing device instance data
 *
 */

public class IxdeTixDataIxdeTixInstanceMessage<T extends IxdeTixInstance> extends IxdeTixDataMessage
        implements IxdeTixInstanceMessage<T> {
    T instance;

    /**
     * Always tagged IXDETIX_INSTANCE; the stored instance is a clone with the modified flag set.
     */
    public IxdeTixDataIxdeTixInstanceMessage(T instance) {
        super(DataType.IXDETIX_INSTANCE);
        // Clone first so the flag below is set on the copy rather than on the argument.
        this.instance = (T) instance.clone();
        this.instance.setModified(true);
    }

    @Override
    public T getInstance() {
        return instance;
    }
}
