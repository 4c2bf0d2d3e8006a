package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;

import logging.AppLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

public class BluetoothSco {

    /**
     * Fixed service, characteristic and control identifiers. The last is the standard Bluetooth
     * client characteristic configuration descriptor.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("127FBEEF-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID CONTROL_UUID = UUID.fromString("127FC0FF-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");



    private Application app = Application.getInstance();
    /**
     * Starts as the idle status. Nothing shown here changes it or fires listener events.
     */
    private int statusResId = R.string.bluetooth_status_idle;
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public BluetoothSco() {
    }

    public void startSco(){
        // Registering a null receiver returns the last sticky SCO state broadcast without
        // subscribing. It is used here only to log the current state, or -1 if absent.
        Intent intent = app.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
        if(intent != null){
            AppLog.debug("SCO State : %s",intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1));
        }
        final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The "BluetoothInput" preference decides whether SCO is started or stopped, defaulting to
        // stopped.
        boolean startSco = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("BluetoothInput", false);
        if (am == null) {
            AppLog.warn("Audio manager null while setting up bluetooth!");
            return;
        }
        if (startSco) {
            try {
                AppLog.debug("Starting Bluetooth SCO");
                am.startBluetoothSco();
            } catch (NullPointerException npe) {
                // Workaround for a platform NPE on API 21
                AppLog.debug("Ignoring NPE cause by bug 78404 in API 21");
            }
        } else {
            AppLog.debug("Stopping Bluetooth SCO");
            // Called three times in a row. Each stop balances one start, so repeated calls can
            // release several earlier starts.
            am.stopBluetoothSco();
            am.stopBluetoothSco();
            am.stopBluetoothSco();
        }
    }

    public void addListener(String propertyName, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(propertyName, listener);
    }

    public int getStatusResId() {
        return statusResId;
    }

    public void removeListener(String propertyName, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(propertyName, listener);
    }

}
