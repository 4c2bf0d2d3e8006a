package sinks;

import java.nio.ByteBuffer;

/**
 * Takes a buffer of bytes.
 */
public interface ByteBufferSink {
    void setBuffer(ByteBuffer data);
}
