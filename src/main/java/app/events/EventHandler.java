/*
 * Contract for handling one prioritized event together with a transport scheduling callback.
 */
package app.events;

import com.google.android.datatransport.TransportScheduleCallback;

public interface EventHandler<T> {
    void handle(PrioritizedEvent<T> event, TransportScheduleCallback eventListener);
}
