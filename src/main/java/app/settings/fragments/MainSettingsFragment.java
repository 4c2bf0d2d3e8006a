/*
 * Drives the top-level settings menu. On each resume it shows either the online or the offline
 * settings entry based on the service client's online state, and shows the change-password entry
 * when allowed. Clicks on known keys are routed to SettingsActivity navigation methods, or open
 * ChangePasswordDialog.
 */
package app.settings.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.settings.SettingsActivity;

import app.context.AppContext;
import app.preference.BasePreferenceFragment;

public class MainSettingsFragment extends BasePreferenceFragment {
    private final Application application = Application.getInstance();
    private SettingsActivity settingsActivity;

    public static MainSettingsFragment newInstance() {
        Bundle args = new Bundle();
        MainSettingsFragment fragment = new MainSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SettingsActivity. onResume and onPreferenceTreeClick
        // rely on this field being set here first.
        settingsActivity = (SettingsActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        settingsActivity.setTitle(R.string.settings);
        boolean offline = !AppContext.getServiceClient().isOnline();
        Preference onlineSettingsScreen = findPreference("onlineSettingsScreen");
        Preference offlineSettingsScreen = getPreferenceManager().findPreference("offlineSettingsScreen");
        Preference changePasswordScreen = findPreference("changePasswordScreen");

        // Exactly one of the online and offline entries is visible at a time.
        onlineSettingsScreen.setVisible(!offline);
        offlineSettingsScreen.setVisible(offline);

        // Visible when online and either no account settings are loaded or they allow setting a
        // password. For example, online with null settings shows the entry, while offline always
        // hides it.
        if (!offline && (null == application.getAccountSettings() || application.getAccountSettings().isCanSetPassword())) {
            changePasswordScreen.setVisible(true);
        } else {
            changePasswordScreen.setVisible(false);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        String key = preference.getKey();

        // The dialog case returns true at once. The navigation cases call their activity method
        // and then still fall through to the base class.
        if ("changePasswordScreen".equals(key)) {
            ChangePasswordDialog changePasswordDialog = ChangePasswordDialog.newInstance();
            changePasswordDialog.show(settingsActivity.getSupportFragmentManager(), "ChangePasswordDialog");
            return true;
        } else if ("audioScreen".equals(key)) {
            settingsActivity.showAudioSettings();
        } else if ("ainaButtonScreen".equals(key)) {
            settingsActivity.showAinaButtonSettings();
        } else if ("bluetoothButtonScreen".equals(key)) {
            settingsActivity.showBluetoothButtonSettings();
        } else if ("onlineSettingsScreen".equals(key)) {
            settingsActivity.showOnlineSettings();
        } else if ("offlineSettingsScreen".equals(key)) {
            settingsActivity.showOfflineSettings();
        } else if ("supportScreen".equals(key)) {
            settingsActivity.showSupportSettings();
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main_menu, rootKey);
    }
}
