/*
 * Shows the online settings menu and, on each resume, decides whether the monitorInput preference
 * is visible from the online state and the account's monitor-override permission.
 */
package app.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;

import app.context.AppContext;
import app.preference.BasePreferenceFragment;

public class OnlineSettingsFragment extends BasePreferenceFragment {
    private final Application application = Application.getInstance();

    public static OnlineSettingsFragment newInstance() {
        Bundle args = new Bundle();
        OnlineSettingsFragment fragment = new OnlineSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean online = AppContext.getServiceClient().isOnline();
        Preference monitorInputPreference = findPreference("monitorInput");

        // All three conditions must hold. Unlike the change-password entry in the main menu,
        // missing account settings hide this preference.
        if (online && null != application.getAccountSettings() && application.getAccountSettings().isAllowMonitorOverride()) {
            monitorInputPreference.setVisible(true);
        } else {
            monitorInputPreference.setVisible(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_online_menu, rootKey);
    }
}
