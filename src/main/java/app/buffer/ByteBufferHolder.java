/*
 * Stores the ByteBuffer most recently passed in through the sink interface and returns that same
 * reference, which is null until setBuffer runs.
 */
package app.buffer;

import java.nio.ByteBuffer;

import core.DataObject;
import sinks.ByteBufferSink;

public class ByteBufferHolder extends DataObject implements ByteBufferSink {
    private ByteBuffer buffer;

    @Override
    public void setBuffer(ByteBuffer data) {
        this.buffer = data;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
