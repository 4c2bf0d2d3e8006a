/*
 * AutoValue value type pairing a payload with an optional code and a priority; the generated
 * subclass supplies fields, equals and hashCode.
 */
package app.events;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;

import androidx.annotation.Nullable;

@AutoValue
public abstract class PrioritizedEvent<T> {
    @Nullable
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();

    public static <T> PrioritizedEvent<T> of(T payload) {
        // The generated constructor takes properties in declaration order (code, payload,
        // priority), so this builds an event with no code at the highest priority.
        return new AutoValue_PrioritizedEvent<>(null, payload, Priority.HIGHEST);
    }
}
