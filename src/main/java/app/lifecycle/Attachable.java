/*
 * Listener contract for attach and detach events of an Attachable within a context.
 */
package app.lifecycle;

public interface Attachable {
    interface AttachListener {
        void onAttached(Attachable obj, Object context);

        void onDetached(Attachable obj, Object context);
    }
}
