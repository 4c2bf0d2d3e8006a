package app.client;

import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client side of a connection to a bound service: its state (1 disconnected, 2 and 3
 * connecting, 4 connected, 5 disconnecting), its last result, and the callbacks waiting on it.
 */
public abstract class ServiceClient {
    public interface ResultStore {
        void store(ConnectionResult result);
    }

    public interface ConnectionCallback {
        void onResult(int cause);
    }

    /**
     * Counts connections; messages posted for an earlier one carry an older value.
     */
    final AtomicInteger connectionCounter = new AtomicInteger();
    ResultStore resultStore;
    private final ArrayList<CallbackProxy> pendingCallbacks = new ArrayList<>();
    private final Object stateLock = new Object();
    /**
     * Starts disconnected (1).
     */
    private int state = 1;
    private IInterface service;
    private ConnectionResult result;
    private ConnectionCallback callback;
    private boolean securityCheckRequired;
    private boolean securityPassed;
    private int errorCode;

    protected ServiceClient(ResultStore resultStore, ConnectionCallback callback, boolean securityCheckRequired) {
        this.resultStore = resultStore;
        this.callback = callback;
        this.securityCheckRequired = securityCheckRequired;
    }

    /**
     * Hands a failed or finished connection's result to the client's user.
     */
    protected abstract void deliverResult(ConnectionResult result);

    /**
     * Only state 4 counts; a bound service in another state does not.
     */
    public boolean isConnected() {
        synchronized (stateLock) {
            return state == 4;
        }
    }

    public boolean isConnecting() {
        synchronized (stateLock) {
            return state == 2 || state == 3;
        }
    }

    boolean isBound() {
        synchronized (stateLock) {
            return service != null;
        }
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * These static accessors take the client explicitly and serve classes of this package.
     */
    static ArrayList<CallbackProxy> getPendingCallbacks(ServiceClient client) {
        return client.pendingCallbacks;
    }

    static void setResult(ServiceClient client, ConnectionResult result) {
        client.result = result;
    }

    static ConnectionResult getResult(ServiceClient client) {
        return client.result;
    }

    static boolean needsSecurityCheck(ServiceClient client) {
        return client.securityCheckRequired;
    }

    static boolean isSecurityPassed(ServiceClient client) {
        return client.securityPassed;
    }

    static ConnectionCallback getCallback(ServiceClient client) {
        return client.callback;
    }

    /**
     * State and service are set together under the lock, so isBound and isConnected never see half
     * an update.
     */
    static void setState(ServiceClient client, int state, IInterface service) {
        synchronized (client.stateLock) {
            client.state = state;
            client.service = service;
        }
    }

    /**
     * Moves to newState only from expectedState; returns whether it moved.
     */
    static boolean updateState(ServiceClient client, int expectedState, int newState, IInterface service) {
        // The check and the move happen in one lock hold, so of two threads moving from the same
        // state only one succeeds. setState takes the same lock again, which Java monitors allow.
        synchronized (client.stateLock) {
            if (client.state != expectedState) {
                return false;
            }
            setState(client, newState, service);
            return true;
        }
    }
}
