/*
 * Turns Bluetooth SCO audio on or off according to the "BluetoothInput" preference and, alongside
 * it, finds and connects a Bluetooth LE push-to-talk button. startSco drives both: when enabled it
 * starts SCO and then scanning. The scan callback connects to the first advertising device, and
 * the GATT callback discovers the service and subscribes to notifications. Status changes and
 * button bytes reach listeners through one PropertyChangeSupport, and buttonGatt is the shared
 * handle that stopButton closes.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;

import logging.AppLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.UUID;

public class BluetoothSco {

    private static final UUID SERVICE_UUID = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("127FBEEF-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID CONTROL_UUID = UUID.fromString("127FC0FF-CB21-11E5-93D0-0002A5D5C51B");
    /**
     * Standard Client Characteristic Configuration descriptor; writing it makes the peripheral
     * send notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");



    private Application app = Application.getInstance();
    /**
     * The push-to-talk button's connection: idle, scanning, connecting, discovering services,
     * connected. Each change fires "BLUETOOTH_BUTTON_STATUS_CHANGED".
     */
    private int statusResId = R.string.bluetooth_status_idle;
    /**
     * Listeners register per property name; an event is skipped when old and new values are equal
     * and non-null, so setting the same status twice fires nothing.
     */
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    /**
     * Non-null from connectGatt until stopButton; the disconnect callback uses it to tell a
     * dropped link awaiting reconnection from a deliberate close.
     */
    private BluetoothGatt buttonGatt;

    /**
     * The first device that advertises the button service is connected; autoConnect brings it back
     * after it goes out of range.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Ignores further results that arrive before stopScan takes effect; after the first
            // result the status is already connecting.
            if (statusResId == R.string.bluetooth_status_scanning) {
                getScanner().stopScan(this);
                setStatus(R.string.bluetooth_status_connecting);
                buttonGatt = result.getDevice().connectGatt(app, true, gattCallback);
            }
        }
    };

    /**
     * Once connected, the button characteristic's notifications are switched on. Each notification
     * carries the button state byte, fired to the listeners as "GATT_CHARACTERISTIC_CHANGED".
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setStatus(R.string.bluetooth_status_discovering_services);
                // The result arrives asynchronously in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && buttonGatt != null) {
                // With autoConnect a dropped link is shown as connecting; after stopButton
                // buttonGatt is null, so the status stays idle.
                setStatus(R.string.bluetooth_status_connecting);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic buttons = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (buttons == null) {
                AppLog.warn("Bluetooth button service not found on %s", gatt.getDevice().getAddress());
                return;
            }
            // Enabling notification locally does not make the peripheral send; the descriptor
            // write that follows does.
            gatt.setCharacteristicNotification(buttons, true);
            BluetoothGattDescriptor config = buttons.getDescriptor(CLIENT_CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
            // Set as soon as the descriptor write is queued; no write-complete callback is
            // awaited.
            setStatus(R.string.bluetooth_status_connected);
        }

        // The platform sets the characteristic's value before this call on every API level.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (CHARACTERISTIC_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
                // The old value is null, so every notification fires, even a repeated byte; only
                // the first byte is passed on.
                listeners.firePropertyChange("GATT_CHARACTERISTIC_CHANGED", null, value[0]);
            }
        }
    };

    public BluetoothSco() {
    }

    public void startSco(){
        // A null receiver registers nothing and returns the last sticky SCO state broadcast, used
        // here only for logging; -1 is logged if the extra is absent.
        Intent intent = app.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
        if(intent != null){
            AppLog.debug("SCO State : %s",intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1));
        }
        final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A missing preference counts as false, which takes the stop branch.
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
            // Button scanning starts even when startBluetoothSco threw.
            startButton();
        } else {
            AppLog.debug("Stopping Bluetooth SCO");
            am.stopBluetoothSco();
            am.stopBluetoothSco();
            am.stopBluetoothSco();
            // Also closes any button connection and returns the status to idle.
            stopButton();
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Null when the device has no Bluetooth adapter or when Bluetooth is off; callers check
        // for it.
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * Scans for the push-to-talk button unless it is already being found or is connected. Without
     * Bluetooth, or without the permission to scan, the status stays idle.
     */
    private synchronized void startButton() {
        BluetoothLeScanner scanner = getScanner();
        // Any status other than idle means a scan or connection is under way, so repeat calls do
        // nothing.
        if (statusResId != R.string.bluetooth_status_idle || scanner == null) {
            return;
        }
        try {
            // Set before startScan so that a result delivered at once already passes the scanning
            // check in onScanResult.
            setStatus(R.string.bluetooth_status_scanning);
            scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build()),
                    new ScanSettings.Builder().build(), scanCallback);
        } catch (SecurityException e) {
            AppLog.warn(e, "No permission to scan for the Bluetooth button");
            // Back to idle so a later call can retry.
            setStatus(R.string.bluetooth_status_idle);
        }
    }

    private synchronized void stopButton() {
        BluetoothLeScanner scanner = getScanner();
        // Once connecting, onScanResult has already stopped the scan.
        if (statusResId == R.string.bluetooth_status_scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (buttonGatt != null) {
            BluetoothGatt gatt = buttonGatt;
            // Cleared before close so a late disconnect callback does not report connecting.
            buttonGatt = null;
            gatt.close();
        }
        // Always ends idle; if the status was already idle, no event fires.
        setStatus(R.string.bluetooth_status_idle);
    }

    /**
     * Not synchronized, and also called from the scan and GATT callbacks; fires the old and new
     * status resource ids.
     */
    private void setStatus(int resId) {
        int old = statusResId;
        statusResId = resId;
        listeners.firePropertyChange("BLUETOOTH_BUTTON_STATUS_CHANGED", old, resId);
    }

    /**
     * The property names in use are BLUETOOTH_BUTTON_STATUS_CHANGED and
     * GATT_CHARACTERISTIC_CHANGED.
     */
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
