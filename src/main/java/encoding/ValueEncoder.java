package encoding;

import java.io.IOException;

/**
 * An object capable of encoding a value.
 */
public interface ValueEncoder<T> {

    /**
     * Encodes given object to provided ctx.
     */
    void encode(Object object, Object ctx) throws IOException;

}
