/*
 * Collects the current password and a new password typed twice, checks them locally, then starts a
 * ChangePasswordTask in the background. The OK button's handler is installed in onShow rather than
 * through the builder, so a click runs validation without closing the dialog. The dialog closes
 * only after onTaskResult sees a successful change, or on cancel. onCreateDialog must run before
 * submitPasswordChange, because both fields below are set there.
 */
package app.settings.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tormemex.reportit.R;
import com.tormemex.reportit.settings.SettingsActivity;

import app.context.AppContext;
import app.device.FileUtils;
import app.task.Task;
import app.task.TaskResultListener;

public class ChangePasswordDialog extends DialogFragment implements TaskResultListener {
    /**
     * Both are assigned in onCreateDialog and read later by submitPasswordChange and onTaskResult.
     */
    AlertDialog dialog;
    View dialogView;

    private void submitPasswordChange() {
        TextInputEditText currentPasswordEdit  = dialogView.findViewById(R.id.currentPassword);
        TextInputEditText newPassword1Edit     = dialogView.findViewById(R.id.newPassword1);
        TextInputEditText newPassword2Edit     = dialogView.findViewById(R.id.newPassword2);
        TextInputLayout   newPassword1Wrapper  = dialogView.findViewById(R.id.newPassword1Wrapper);
        TextInputLayout   newPassword2Wrapper  = dialogView.findViewById(R.id.newPassword2Wrapper);
        String currentPassword                 = currentPasswordEdit.getText().toString();
        String newPassword1                    = newPassword1Edit.getText().toString();
        String newPassword2                    = newPassword2Edit.getText().toString();

        // The mismatch check comes first. For example, abc and abd report a mismatch on the second
        // field even though both are also too short. Once they match, a 5-character password is
        // rejected while a 6-character one passes. The current password is not checked here and is
        // passed on as typed, even if empty.
        if (!newPassword1.equals(newPassword2)) {
            newPassword1Wrapper.setError(null);
            newPassword2Wrapper.setError(getString(R.string.password_match_error));
        } else if (newPassword1.length() < 6) {
            newPassword1Wrapper.setError(getString(R.string.password_too_short));
            newPassword2Wrapper.setError(null);
        } else {
            // User input appears OK, so try to change password
            newPassword1Wrapper.setError(null);
            newPassword2Wrapper.setError(null);

            ChangePasswordTask changePasswordTask = new ChangePasswordTask(currentPassword, newPassword1);
            // The cast assumes the host activity is a SettingsActivity. The task is handed to it
            // before it starts executing.
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            settingsActivity.addTask(changePasswordTask);

            AppContext.executeCached(changePasswordTask);
        }
    }

    public static ChangePasswordDialog newInstance() {
        Bundle args = new Bundle();
        ChangePasswordDialog fragment = new ChangePasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTaskResult(Task task) {
        if (task instanceof ChangePasswordTask) {
            // The Boolean result is unboxed to the true or false that ChangePasswordTask records.
            boolean changed = (boolean) task.getResult();

            if (changed) {
                Toast.makeText(requireContext(), R.string.password_changed_ok, Toast.LENGTH_SHORT).show();
                // The keyboard is hidden before dismissing so it does not stay open over the
                // settings screen.
                FileUtils.hideSoftInput(dialog);
                dismiss();
            } else {
                // On failure the dialog stays open so the user can correct the input and retry.
                Toast.makeText(requireContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The content view is passed only so layout parameters resolve. The view is not attached
        // because the dialog takes it through setView.
        dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.change_password_dialog, getActivity().findViewById(android.R.id.content), false);

        // The positive button is built with a null listener here, and onShow then replaces its
        // click handling.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_password)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog is shown, hence the lookup in
                // the show listener. A plain View.OnClickListener bypasses AlertDialog's automatic
                // dismiss on click.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitPasswordChange();
                    }
                });
            }
        });
        // Asks for the soft keyboard so the user can type straight away.
        FileUtils.showSoftInput(dialog);

        return dialog;
    }
}
