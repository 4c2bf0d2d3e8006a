/*
 * Root of every IxdeTix message. It holds an operation type that is fixed at construction, plus an
 * optional payload buffer with its tag and length and a properties map. Subclasses choose the
 * operation type through their super call.
 */
package com.tormemex.hub.protocol.ixdetix;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Base class for all IxdeTix messages
 *
 *
 */

public abstract class IxdeTixMessage {

    public enum OperationType {
        CONTROL,
        DATA,
        COMMAND,
        RESULT,
    }

    ByteBuffer payload;
    String tag = null;
    long length = 0;
    Map<String,Object> properties = null;


    OperationType operationType;

    public IxdeTixMessage(OperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Stores a duplicate that shares content with buf but has its own position and limit. Length
     * is the number of bytes remaining at this call, or 0 when buf is null.
     */
    public void setPayload(ByteBuffer buf, String tag) {
        payload = buf != null ? buf.duplicate() : null;
        length = buf != null ? buf.remaining() : 0;
        this.tag = tag;
    }
    public OperationType getOperationType() { return operationType; }

    /**
     * Returns a fresh duplicate on each call, so reading the result never moves the stored
     * buffer's position.
     */
    public ByteBuffer getPayload() {
        return payload != null ? payload.duplicate() : null;
    }

    public String getTag() {return this.tag; }
    public Map<String,Object> getProperties() { return this.properties; }
    public void setLength(long length) { this.length = length; }
    /**
     * The map is kept by reference, not copied.
     */
    public void setProperties(Map<String, Object> properties) { this.properties = properties; }
}
