/*
 * Hands a result to one listener and then drops the proxy from its client's pending callbacks.
 * deliver reads the listener under the proxy's lock and dispatches outside it. It then marks the
 * proxy delivered and unregisters it. Unregistering nulls the listener first, so a later deliver
 * skips dispatch and only logs the reuse warning.
 */
package app.client;

import android.util.Log;

public abstract class CallbackProxy {
    final ServiceClient client;
    private Object listener;
    private boolean delivered;

    public CallbackProxy(ServiceClient client, Object listener) {
        this.client = client;
        this.listener = listener;
        this.delivered = false;
    }

    protected abstract void dispatch(Object object);

    protected abstract void onFinish();

    public final void deliver() {
        Object listener;
        synchronized (this) {
            listener = this.listener;
            if (this.delivered) {
                Log.w("GmsClient", "Callback proxy " + toString() + " being reused. This is not safe.");
            }
        }
        // A listener cleared before delivery is not dispatched, but the proxy is still marked
        // delivered and unregistered.
        if (listener != null) {
            this.dispatch(listener);
        }
        synchronized (this) {
            this.delivered = true;
        }
        this.unregister();
    }

    public final void unregister() {
        this.clearListener();
        synchronized (ServiceClient.getPendingCallbacks(this.client)) {
            ServiceClient.getPendingCallbacks(this.client).remove(this);
        }
    }

    public final void clearListener() {
        synchronized (this) {
            this.listener = null;
        }
    }
}
