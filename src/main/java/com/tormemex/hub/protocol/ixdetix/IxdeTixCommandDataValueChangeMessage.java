/*
 * Builds a DATA_VALUE_CHANGE command around an instance. The constructor keeps the result of
 * instance.clone() and sets modified on that copy, not on the argument, and getInstance returns
 * it.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

public class IxdeTixCommandDataValueChangeMessage<T extends IxdeTixInstance> extends IxdeTixCommandMessage
        implements IxdeTixInstanceMessage<T> {
    T instance;

    public IxdeTixCommandDataValueChangeMessage(T instance) {
        super(CommandRequest.DATA_VALUE_CHANGE);
        this.instance = (T) instance.clone();
        this.instance.setModified(true);
    }

    @Override
    public T getInstance() {
        return instance;
    }
}
