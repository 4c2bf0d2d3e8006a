package encoding;

import java.io.IOException;

/**
 * A field context used to add value/object pairs to object being encoded.
 */
public interface ObjectEncoderContext {

    /**
     * Adds a field with a long value.
     */
    ObjectEncoderContext addLong(FieldDescriptor field, long value) throws IOException;

    /**
     * Adds a field with an int value.
     */
    ObjectEncoderContext addInt(FieldDescriptor field, int value) throws IOException;

    /**
     * Adds a field with an object value.
     */
    ObjectEncoderContext addObject(FieldDescriptor field, Object obj) throws IOException;

    /**
     * Adds a field with a boolean value.
     */
    ObjectEncoderContext addBoolean(FieldDescriptor field, boolean value) throws IOException;

}
