/*
 * Base for flags that store one enabled value, fixed when the object is built.
 */
package app.buffer2;

public abstract class BooleanFlagBase<V> implements Flag<V> {
    final boolean enabled;

    protected BooleanFlagBase(boolean enabledByDefault) {
        this.enabled = enabledByDefault;
    }
}
