/*
 * Shows an upgrade warning with a link to a help page. showIfNeeded adds the dialog under a fixed
 * tag unless one is already present, and clears the preference flag at once. Any dismissal asks
 * the host activity to show its logon dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;

public class UpgradeWarningDialog extends DialogFragment {
    /**
     * Opens the page in whatever app handles ACTION_VIEW for it.
     */
    private void openUpgradeWarningLink(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/default-folder-for-recordings/"));
        startActivity(intent);
    }

    public static UpgradeWarningDialog newInstance(){
        Bundle args = new Bundle();

        UpgradeWarningDialog fragment = new UpgradeWarningDialog();
        fragment.setArguments(args);

        return fragment;
    }

    public static void showIfNeeded(LiveAudioActivity activity) {
        // The tag check keeps a second copy from being added.
        if (activity.getSupportFragmentManager().findFragmentByTag("UpgradeDbV1ToV2Dialog") == null) {
            UpgradeWarningDialog dialog = UpgradeWarningDialog.newInstance();

            activity.getSupportFragmentManager().beginTransaction()
                    .remove(dialog)
                    .add(dialog, "UpgradeDbV1ToV2Dialog")
                    .commit();

            // remove the upgrade warning flag
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                    Application.getInstance());
            // The flag is cleared when the dialog is shown, not when it is closed; apply writes it
            // asynchronously.
            sharedPref.edit()
                     .remove("showUpgradeWarningV1ToV2")
                     .apply();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // The host must be a LiveAudioActivity, or the cast fails; OK and cancelling both end
        // here.
        super.onDismiss(dialogInterface);
        ((LiveAudioActivity) getActivity()).showLogonDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup container = getActivity().findViewById(android.R.id.content);
        // The container only supplies layout parameters; false leaves attachment to the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.upgrade_db_v1_to_v2, container, false);
        // OK has no listener, so it just closes the dialog.
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.upgrade)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        view.findViewById(R.id.upgrade_warning_link).setOnClickListener(
                v -> openUpgradeWarningLink(v));
        return dlg;
    }
}
