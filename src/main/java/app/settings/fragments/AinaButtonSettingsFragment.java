/*
 * Shows the account's button-to-action mappings as list preferences and writes the user's choices
 * back into the same mappings map, alongside a live Bluetooth button status line. The setup
 * happens in onResume: it registers for shared-preference changes and for
 * BLUETOOTH_BUTTON_STATUS_CHANGED events on the SCO object, then copies each of the eight buttons'
 * first mapped action into its list preference. onPause removes both registrations, so the two
 * methods must stay paired. Status events are not applied where they arrive. They are posted to a
 * main-looper handler, which refreshes the summary on the UI thread.
 */
package app.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.es.preference.ListPreferenceCustom;

import app.config.IxdeTixSettings;
import app.config.AinaButton;
import app.config.BluetoothAction;
import app.preference.BasePreferenceFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits the per-button action mappings in the account settings whenever the matching shared preferences
 * change, and shows the live button status.
 */
public class AinaButtonSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PropertyChangeListener {
    private final Application application = Application.getInstance();
    /**
     * Bound to the main looper, so buttonStatusUpdater always runs on the UI thread whichever
     * thread propertyChange is called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the status at run time rather than from the event, so a burst of posted updates all
     * show the latest status. This needs a preference with key buttonStatus in the inflated XML.
     */
    Runnable buttonStatusUpdater = new Runnable() {
        @Override
        public void run() {
            Preference buttonStatusPreference = findPreference("buttonStatus");
            buttonStatusPreference.setSummary(application.getBluetoothSco().getStatusResId());
        }
    };

    public static AinaButtonSettingsFragment newInstance() {
        Bundle args = new Bundle();
        AinaButtonSettingsFragment fragment = new AinaButtonSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless key is this button's own setting key. The NOT_CONFIGURED string removes
     * the button's entry. Any other value goes through BluetoothAction.valueOf, so it must exactly
     * match a constant name or an IllegalArgumentException is thrown. On success, any earlier list
     * for the button is replaced by a new single-element list.
     */
    private void updateMapEntry(Map<AinaButton, List<BluetoothAction>> mappings, AinaButton button, String key, String value) {
        if (key.equals(button.getSettingKey())) {
            if (value.equals(getString(R.string.server_token_NOT_CONFIGURED))) {
                mappings.remove(button);
            } else {
                BluetoothAction action = BluetoothAction.valueOf(value);
                List<BluetoothAction> list = new ArrayList<>();
                list.add(action);
                mappings.put(button, list);
            }
        }
    }

    /**
     * A missing or empty list shows NOT_CONFIGURED. Otherwise only the first action's server token
     * is shown, so a list with two or more actions displays just its first.
     */
    private void applyCurrentValue(Map<AinaButton, List<BluetoothAction>> mappings, AinaButton button, ListPreferenceCustom preference) {
        List<BluetoothAction> list = mappings.get(button);

        if ((null == list) || (list.size() == 0)) {
            preference.setValue(getString(R.string.server_token_NOT_CONFIGURED));
        } else {
            preference.setValue(list.get(0).getServerToken());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters from the same default SharedPreferences instance that onResume registered
        // with.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        application.getBluetoothSco().removeListener("BLUETOOTH_BUTTON_STATUS_CHANGED", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not end this method, so the listener registration below still runs. Only
        // the later null check stops the values from being filled in.
        if (null == application.getAccountSettings() && null != getActivity()) {
            getActivity().finish();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        application.getBluetoothSco().addListener("BLUETOOTH_BUTTON_STATUS_CHANGED", this);

        // Sets the status once now, because later refreshes only happen when a change event fires.
        Preference buttonStatusDisplay = findPreference("buttonStatus");
        buttonStatusDisplay.setSummary(application.getBluetoothSco().getStatusResId());

        IxdeTixSettings accountSettings = application.getAccountSettings();
        ListPreferenceCustom emergencyButton = findPreference(getString(R.string.settingKeyAinaEmergency));
        ListPreferenceCustom ptt1Any = findPreference(getString(R.string.settingKeyAinaPtt1Any));
        ListPreferenceCustom ptt1Center = findPreference(getString(R.string.settingKeyAinaPtt1Center));
        ListPreferenceCustom ptt1Up = findPreference(getString(R.string.settingKeyAinaPtt1Up));
        ListPreferenceCustom ptt1Down = findPreference(getString(R.string.settingKeyAinaPtt1Down));
        ListPreferenceCustom ptt1Left = findPreference(getString(R.string.settingKeyAinaPtt1Left));
        ListPreferenceCustom ptt1Right = findPreference(getString(R.string.settingKeyAinaPtt1Right));
        ListPreferenceCustom ptt2 = findPreference(getString(R.string.settingKeyAinaPtt2));

        if (null != accountSettings) {
            // Read through the same getter that onSharedPreferenceChanged writes through, so the
            // screen and the write-back work on one mapping source.
            Map<AinaButton, List<BluetoothAction>> map = accountSettings.getGpioButtons().getMappings();
            applyCurrentValue(map, AinaButton.EMERGENCY, emergencyButton);
            applyCurrentValue(map, AinaButton.PTT1_ANY, ptt1Any);
            applyCurrentValue(map, AinaButton.PTT1_CENTER, ptt1Center);
            applyCurrentValue(map, AinaButton.PTT1_UP, ptt1Up);
            applyCurrentValue(map, AinaButton.PTT1_DOWN, ptt1Down);
            applyCurrentValue(map, AinaButton.PTT1_LEFT, ptt1Left);
            applyCurrentValue(map, AinaButton.PTT1_RIGHT, ptt1Right);
            applyCurrentValue(map, AinaButton.PTT2, ptt2);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A removed key reads back as null and is ignored below, leaving the mapping unchanged.
        String value = sharedPreferences.getString(key, null);
        IxdeTixSettings accountSettings = application.getAccountSettings();

        if (null != accountSettings && null != value) {
            Map<AinaButton, List<BluetoothAction>> mappings = accountSettings.getGpioButtons().getMappings();

            // Each button checks the key itself, so a key belonging to no button leaves the map
            // untouched.
            for (AinaButton ainaButton : AinaButton.values()) {
                updateMapEntry(mappings, ainaButton, key, value);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();

        // Other property names from the SCO object are ignored.
        if (name.equals("BLUETOOTH_BUTTON_STATUS_CHANGED")) {
            handler.post(buttonStatusUpdater);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must define buttonStatus and all eight button setting keys that onResume looks
        // up.
        setPreferencesFromResource(R.xml.settings_aina_button_menu, rootKey);
    }
}
