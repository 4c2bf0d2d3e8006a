package app.buffer2;

/**
 * A flag whose value is of type V.
 */
public interface Flag<V> {
}
