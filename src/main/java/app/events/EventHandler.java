package app.events;

public interface EventHandler<T> {
    /**
     * Receives one event together with the callback to notify.
     */
    void handle(PrioritizedEvent<T> event, EventCallback eventListener);
}
