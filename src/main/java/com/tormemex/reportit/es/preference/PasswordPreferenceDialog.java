/*
 * Password dialog that requires a second entry matching the first. In onShow it replaces the
 * positive button's click handling, so the dialog stays open while validation fails and shows
 * errors on the text layouts. It closes through the base positive path only when both entries
 * match and are at least six characters long.
 */
package com.tormemex.reportit.es.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.context.AppContext;
import com.tormemex.reportit.R;
import app.context.StringResources;

public class PasswordPreferenceDialog extends EditTextPreferenceDialog {
  private TextInputEditText verifyInput;
  private TextInputLayout verifyLayout;

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // The password layout must contain these ids, because the checks below use them without null
    // tests.
    verifyInput = view.findViewById(R.id.verify);
    verifyLayout = view.findViewById(R.id.verifyLayout);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog d = super.onCreateDialog(savedInstanceState);
    d.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface dialog) {
        androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
        // The dialog's buttons are looked up here in onShow, after the dialog has been shown.
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Clears earlier errors before the checks run.
            editText.setError(null);
            verifyLayout.setError(null);
            // A mismatch is reported first. Example: "secret1" and "secret2" flag the verify
            // field, while "abc" in both fields flags the first field as too short.
            if (!editText.getText().toString().equals(verifyInput.getText().toString())) {
              verifyLayout.setError(AppContext.getStringResource(StringResources.error_password_mismatch));
            } else if (editText.getText().toString().length() < 6) {
              editLayout.setError(AppContext.getStringResource(StringResources.password_too_short));
            } else if (verifyInput.getText().toString().length() < 6) {
              verifyLayout.setError(AppContext.getStringResource(StringResources.password_too_short));
            } else {
              // Records the positive button before dismissing, so onDialogClosed gets a positive
              // result and saves the value.
              PasswordPreferenceDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
              dialog.dismiss();
            }
          }
        });
      }
    });
    return d;
  }
}
