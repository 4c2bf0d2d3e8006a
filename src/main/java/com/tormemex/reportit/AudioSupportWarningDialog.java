/*
 * Shows a warning dialog whose checkbox controls whether the audio warning keeps being shown.
 * onCreateDialog loads the checkbox from the credentials store's show-audio-warning flag, and the
 * Dismiss button writes the checkbox back, so the stored flag changes only through that button.
 */
package com.tormemex.reportit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class AudioSupportWarningDialog extends DialogFragment {

    public static void showAudioWarningDialog(FragmentActivity activity) {
        AudioSupportWarningDialog dialog = new AudioSupportWarningDialog();
        // Commits a transaction that adds the new dialog under the tag
        // "AudioSupportWarningDialog". commit() runs asynchronously, so the dialog appears after
        // the current main-thread work finishes.
        activity.getSupportFragmentManager().beginTransaction().remove(dialog).add(dialog, "AudioSupportWarningDialog").commit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final var inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog built below supplies the container
        // through setView.
        final var dialogView = inflater.inflate(R.layout.ll_audio_warning_dialog_content, null);
        final var app = Application.getInstance();
        TextView linkText = dialogView.findViewById(R.id.linkText);
        CheckBox showAgainCheckBox = dialogView.findViewById(R.id.showDialogAgain);
        showAgainCheckBox.setChecked(app.getCredentialsStore().isShowAudioWarning());

        String linkHtml = "<a href=\"http://www.vendor.example/page/Product-Support/Android-Audio-message\">" +
                getString(R.string.more_info_link) +
                "</a>";
        // Html.fromHtml turns the anchor into a clickable span, and the LinkMovementMethod set
        // next is what lets a tap on it open the link.
        linkText.setText(Html.fromHtml(linkHtml));
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.ll_audio_warning_title))
                .setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog in any other way skips this listener, so the stored
                        // flag stays as it was.
                        app.getCredentialsStore().setShowAudioWarning(showAgainCheckBox.isChecked());
                    }
                })
                .setView(dialogView).create();
    }
}
