package encoding;

import java.io.IOException;

/**
 * An object capable of encoding objects into fields.
 * */
public interface ObjectEncoder<T> {

    /**
     * Encodes given object into the provided context.
     */
    void encode(Object object, Object ctx) throws IOException;
}
