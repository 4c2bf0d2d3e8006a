package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import app.context.AppContext;

/**
 * Watches the device's networks: fires "networkConnectivityChanged" when a network comes or goes
 * and "networkTypeUpdate" when the default network's capabilities change.
 */
public class NetworkMonitor {
    /**
     * Listeners run on the thread that delivers the network callbacks, so they must not touch
     * views directly.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final ConnectivityManager connectivityManager;

    public NetworkMonitor() {
        connectivityManager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // oldValue is null, so PropertyChangeSupport never drops the event as unchanged.
                // Each callback reaches the listeners.
                changeSupport.firePropertyChange("networkConnectivityChanged", null, Boolean.TRUE);
            }

            @Override
            public void onLost(Network network) {
                changeSupport.firePropertyChange("networkConnectivityChanged", null, Boolean.FALSE);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                changeSupport.firePropertyChange("networkTypeUpdate", null, capabilities);
            }
        });
    }

    public boolean hasNetworks() {
        // True while any network is known, even one that is not connected.
        return connectivityManager.getAllNetworks().length > 0;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // unavailable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
