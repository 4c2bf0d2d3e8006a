package encoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Encodes objects into their text representation.
 */
public interface TextEncoder {

    /**
     * Encodes an object into the given writer.
     */
    void encodeTo(Object object, Writer writer) throws IOException;

    /**
     * Encodes an object into string and returns the result.
     */
    String encodeToString(Object object);

}
