package com.tormemex.reportit.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import app.settings.fragments.AinaButtonSettingsFragment;
import app.settings.fragments.AudioSettingsFragment;
import app.settings.fragments.BluetoothButtonSettingsFragment;
import app.settings.fragments.MainSettingsFragment;
import app.settings.fragments.OfflineSettingsFragment;
import app.settings.fragments.OnlineSettingsFragment;
import app.settings.fragments.SupportSettingsFragment;
import app.settings.fragments.ViewLogsFragment;
import app.task.TaskActivity;

/**
 * Hosts the settings screens: the main list first, then each screen it opens on the back stack,
 * so back returns to the list. ChangePasswordDialog gets its task results from here.
 */
public class SettingsActivity extends TaskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentTags(new ArrayList<>(Collections.singletonList("ChangePasswordDialog")));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MainSettingsFragment.newInstance())
                    .commit();
        }
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void showAudioSettings() {
        showScreen(AudioSettingsFragment.newInstance());
    }

    public void showAinaButtonSettings() {
        showScreen(AinaButtonSettingsFragment.newInstance());
    }

    public void showBluetoothButtonSettings() {
        showScreen(BluetoothButtonSettingsFragment.newInstance());
    }

    public void showOnlineSettings() {
        showScreen(OnlineSettingsFragment.newInstance());
    }

    public void showOfflineSettings() {
        showScreen(OfflineSettingsFragment.newInstance());
    }

    public void showSupportSettings() {
        showScreen(SupportSettingsFragment.newInstance());
    }

    public void showViewLogs() {
        showScreen(ViewLogsFragment.newInstance());
    }
}
