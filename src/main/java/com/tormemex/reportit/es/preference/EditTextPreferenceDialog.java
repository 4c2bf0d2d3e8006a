/*
 * Dialog fragment that edits an EditTextPreferenceWithInputType. onCreate chooses the starting
 * text: from the preference on first creation, or from the saved bundle after recreation.
 * onBindDialogView puts that text into the edit field and applies the preference's input type and
 * typeface. onDialogClosed writes the field back through the preference's change listener, and
 * only on a positive close. Subclasses reach the field and its layout through the package-private
 * editText and editLayout.
 */
package com.tormemex.reportit.es.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;

import com.tormemex.reportit.R;

public class EditTextPreferenceDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

  private CharSequence text;

  /**
   * Set in onBindDialogView and null before the view is bound.
   */
  EditText editText;
  /**
   * Null when the layout has no view with id editLayout.
   */
  TextInputLayout editLayout;

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    editText = view.findViewById(R.id.edit);
    editLayout = view.findViewById(R.id.editLayout);
    // Fails fast because every later step uses the field.
    if (editText == null) {
      throw new IllegalStateException("Dialog view must contain an EditText with id @android:id/edit");
    }

    // Starts from the text chosen in onCreate, so a recreated dialog keeps the typed but unsaved value.
    editText.setText(text);

    // 0 means the preference had no inputType attribute, so the layout's own input type is kept.
    if (getPreference().getInputType() != 0) {
      editText.setInputType(getPreference().getInputType());
    }

    if (getPreference().getTypeface() != null) {
      editText.setTypeface(getPreference().getTypeface());
    }
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      final String value = editText.getText().toString();
      // The change listener can veto: a false return leaves the stored value unchanged. A negative
      // close saves nothing.
      if (getPreference().callChangeListener(value)) {
        getPreference().setText(value);
      }
    }
  }

  @Override
  public EditTextPreferenceWithInputType getPreference() {
    // Throws ClassCastException if the dialog is attached to any other preference type.
    return (EditTextPreferenceWithInputType) super.getPreference();
  }

  @Override
  protected boolean needInputMethod() {
    // Asks the base fragment to show the soft keyboard.
    return true;
  }

  @Override
  public Preference findPreference(CharSequence key) {
    // Every key resolves to this dialog's preference.
    return getPreference();
  }

  public EditText getEditText() {
    return editText;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Take the text from the preference, or from the saved state when recreated
    if (savedInstanceState == null) {
      text = getPreference().getText();
    } else {
      text = savedInstanceState.getCharSequence("EditTextPreferenceWithInputTypeCompat.text");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The key must match the one read in onCreate.
    outState.putCharSequence("EditTextPreferenceWithInputTypeCompat.text", text);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog d = super.onCreateDialog(savedInstanceState);

    getPreference().getInputTypeHost();
    return d;
  }
}
