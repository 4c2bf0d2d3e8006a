package app.settings.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormemex.reportit.R;
import com.tormemex.reportit.es.preference.ButtonsPreferenceDialog;
import com.tormemex.reportit.es.preference.EditTextPreferenceWithDefault;
import com.tormemex.reportit.es.preference.ViewPreferenceWithButtons;

import app.preference.BasePreferenceFragment;

/**
 * Settings used while logged off: the recording prefix, the logo page and its byline, and the
 * recording folder. Logging on overwrites the prefix and byline with the account's.
 */
public class OfflineSettingsFragment extends BasePreferenceFragment {
    /**
     * Request code of the folder picker; onActivityResult matches on it.
     */
    private static final int PICK_DIRECTORY = 4;

    public static OfflineSettingsFragment newInstance() {
        Bundle args = new Bundle();
        OfflineSettingsFragment fragment = new OfflineSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_offline_menu, rootKey);

        // The dialogs' default buttons give the values the app uses when nothing is set.
        EditTextPreferenceWithDefault prefix = findPreference(getString(R.string.offline_default_rec_prefix_pref));
        // findPreference gives null for a key missing from settings_offline_menu, so these keys
        // must exist there.
        prefix.setDefaultValue(getString(R.string.default_report_prefix));
        EditTextPreferenceWithDefault byline = findPreference(getString(R.string.offline_logo_byline_pref));
        byline.setDefaultValue(getString(R.string.default_byline));

        // Button 1 picks a folder, button 2 goes back to the default folder (an empty value).
        ViewPreferenceWithButtons directory = findPreference("RecordingDirectory");
        directory.setTitleResId(R.string.audio_storage_location_internal_memory);
        directory.setButton1TextResId(R.string.audio_storage_location_select_location);
        directory.setButton2TextResId(R.string.audio_storage_location_use_internal);
        // The picked folder arrives in onActivityResult under PICK_DIRECTORY.
        directory.setButton1Listener(view -> {
            //noinspection deprecation
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_DIRECTORY);
        });
        directory.setButton2Listener(view -> setDirectoryText(""));
    }

    /**
     * The open dialog's field holds the choice; its OK button saves it.
     */
    private void setDirectoryText(String text) {
        // With no dialog open, or a dialog of another type, the text goes nowhere.
        Fragment dialog = getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
        if (dialog instanceof ButtonsPreferenceDialog) {
            ((ButtonsPreferenceDialog) dialog).getEditText().setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no URI, changes nothing.
        if (requestCode == PICK_DIRECTORY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Keeps access to the folder after a restart, for the recordings made there.
            requireContext().getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The tree URI's text goes into the field, and the dialog's OK button saves it.
            setDirectoryText(uri.toString());
        }
    }
}
