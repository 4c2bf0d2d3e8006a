package encoding;

import java.io.IOException;

/**
 * Context used by value encoders to write single values.
 */
public interface ValueEncoderContext {
    /**
     * Adds a string.
     */
    ValueEncoderContext addString(String value) throws IOException;

    /**
     * Adds a boolean.
     */
    ValueEncoderContext addBooleanValue(boolean value) throws IOException;
}
