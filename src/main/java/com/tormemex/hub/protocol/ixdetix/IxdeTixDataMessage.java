package com.tormemex.hub.protocol.ixdetix;

/**
 * A message of type data
 *
 */

public class IxdeTixDataMessage extends IxdeTixMessage {

    /**
     * IXDETIX_INSTANCE is wire code 0 and IXDETIX_ADDRESS is code 1, as read by readDataType.
     */
    public enum DataType {
        IXDETIX_INSTANCE,
        IXDETIX_ADDRESS
    }
    private DataType dataType;
    public IxdeTixDataMessage(DataType dataType) {
        super(OperationType.DATA);
        this.dataType = dataType;
    }

}
