package app.preference;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.tormemex.reportit.es.preference.ButtonsPreferenceDialog;
import com.tormemex.reportit.es.preference.DefaultValueDialog;
import com.tormemex.reportit.es.preference.EditPasswordPreference;
import com.tormemex.reportit.es.preference.EditTextPreferenceDialog;
import com.tormemex.reportit.es.preference.EditTextPreferenceWithDefault;
import com.tormemex.reportit.es.preference.EditTextPreferenceWithInputType;
import com.tormemex.reportit.es.preference.PasswordPreferenceDialog;
import com.tormemex.reportit.es.preference.ViewPreferenceWithButtons;

/**
 * Base of the settings screens. It opens the custom preferences' own dialogs; every other
 * preference gets the library's dialog.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    /**
     * The tag the library gives its preference dialogs, so only one dialog is open at a time.
     */
    protected static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // If a dialog already shows under this tag, for example after a double tap, nothing else
        // opens.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }

        // Most specific type first: each custom preference extends EditTextPreferenceWithInputType.
        DialogFragment dialog;
        if (preference instanceof ViewPreferenceWithButtons) {
            // Gets the preference itself; the dialogs below get only its key.
            dialog = ButtonsPreferenceDialog.newInstance(preference);
        } else if (preference instanceof EditPasswordPreference) {
            dialog = withKey(new PasswordPreferenceDialog(), preference);
        } else if (preference instanceof EditTextPreferenceWithDefault) {
            dialog = withKey(new DefaultValueDialog(), preference);
        } else if (preference instanceof EditTextPreferenceWithInputType) {
            dialog = withKey(new EditTextPreferenceDialog(), preference);
        } else {
            // The library shows its own dialog here, so the shared show below is skipped.
            super.onDisplayPreferenceDialog(preference);
            return;
        }

        //noinspection deprecation
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    private static DialogFragment withKey(DialogFragment dialog, Preference preference) {
        // Capacity 1, since the key is the only argument.
        Bundle args = new Bundle(1);
        // "key" is the argument name that the library's PreferenceDialogFragmentCompat reads.
        args.putString("key", preference.getKey());
        dialog.setArguments(args);
        return dialog;
    }
}
