/*
 * Runs a ServiceClient's messages on the given looper. arg1 holds the connection counter value the
 * message was posted with. Messages 1, 2 and 7 carry a CallbackProxy to deliver or finish.
 * Messages 3, 4 and 5 store a ConnectionResult and deliver it. Message 6 passes an error code to
 * the callback and moves the client's state.
 */
package app.client;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.common.BaseHandler;
import com.google.android.gms.common.ConnectionResult;

final class ClientHandler extends BaseHandler {

    final ServiceClient client;

    public ClientHandler(ServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    /**
     * Finishes a proxy without dispatching: onFinish runs, then unregister clears the listener and
     * removes the proxy from the client's pending callbacks.
     */
    private static final void finishCallback(Message message) {
        CallbackProxy proxy = (CallbackProxy) message.obj;
        proxy.onFinish();
        proxy.unregister();
    }

    // Messages 1, 2 and 7 carry a CallbackProxy in obj
    private static final boolean isCallbackMessage(Message message) {
        return message.what == 2 || message.what == 1 || message.what == 7;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages posted for an earlier connection are only cleaned up
        if (this.client.connectionCounter.get() != message.arg1) {
            if (isCallbackMessage(message)) {
                finishCallback(message);
            }
            return;
        }
        // While the client is not connecting, messages 1, 7 and 5, and 4 when unbound, only
        // finish; this casts obj to CallbackProxy, so those messages must carry one then.
        if ((message.what == 1 || message.what == 7 || (message.what == 4 && !this.client.isBound()) || message.what == 5) && !this.client.isConnecting()) {
            finishCallback(message);
        } else if (message.what == 4) {
            ServiceClient.setResult(this.client, new ConnectionResult(message.arg2));
            // When a security check is needed and has not passed, the client moves to state 3 and
            // no result is stored or delivered.
            if (ServiceClient.needsSecurityCheck(this.client) && !ServiceClient.isSecurityPassed(this.client)) {
                ServiceClient.setState(this.client, 3, null);
                return;
            }
            // A null result falls back to status code 8, so callers always receive a ConnectionResult.
            ConnectionResult result = ServiceClient.getResult(this.client) != null ? ServiceClient.getResult(this.client) : new ConnectionResult(8);
            this.client.resultStore.store(result);
            this.client.deliverResult(result);
        } else if (message.what == 5) {
            ConnectionResult result = ServiceClient.getResult(this.client) != null ? ServiceClient.getResult(this.client) : new ConnectionResult(8);
            this.client.resultStore.store(result);
            this.client.deliverResult(result);
        } else if (message.what == 3) {
            // obj becomes the result's PendingIntent only if it is one; any other obj gives a
            // result with a null intent.
            PendingIntent pi = message.obj instanceof PendingIntent ? (PendingIntent) message.obj : null;
            ConnectionResult status = new ConnectionResult(message.arg2, pi);
            this.client.resultStore.store(status);
            this.client.deliverResult(status);
        } else if (message.what == 6) {
            // Order matters here: state 5 is set first, then the callback gets arg2, then the
            // error code is stored, and updateState is called with 5 and 1 last.
            ServiceClient.setState(this.client, 5, null);
            if (ServiceClient.getCallback(this.client) != null) {
                ServiceClient.getCallback(this.client).onResult(message.arg2);
            }
            this.client.setErrorCode(message.arg2);
            ServiceClient.updateState(this.client, 5, 1, null);
        } else if (message.what == 2 && !this.client.isConnected()) {
            finishCallback(message);
        } else if (isCallbackMessage(message)) {
            ((CallbackProxy) message.obj).deliver();
        } else {
            Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
        }
    }
}
