package app.settings.fragments;

import android.os.Bundle;

import com.tormemex.reportit.R;

import app.preference.BasePreferenceFragment;

/**
 * Audio settings screen. Application and the codec API read these preferences when they change.
 */
public class AudioSettingsFragment extends BasePreferenceFragment {
    /**
     * An empty arguments bundle, so getArguments never returns null.
     */
    public static AudioSettingsFragment newInstance() {
        Bundle args = new Bundle();
        AudioSettingsFragment fragment = new AudioSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey lets the same XML open at a nested screen.
        setPreferencesFromResource(R.xml.settings_audio_menu, rootKey);
    }
}
