package com.tormemex.reportit.es.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;

import app.context.IdResources;

public class EditTextPreferenceDialog extends androidx.preference.b_2 implements DialogPreference.a_2 {

  private CharSequence text;

  EditText editText;
  TextInputLayout editLayout;

  @Override
  protected void B2(View view) {
    super.B2(view);

    editText = view.findViewById(IdResources.edit);
    editLayout = view.findViewById(IdResources.editLayout);
    // The view must contain the edit field; it is checked before any use below.
    if (editText == null) {
      throw new IllegalStateException("Dialog view must contain an EditText with id @android:id/edit");
    }

    // Starts from the text chosen in J0, so a recreated dialog keeps the typed but unsaved value.
    editText.setText(text);

    // Zero means no input type attribute, leaving the layout's input type unchanged.
    if (getPreference().getInputType() != 0) {
      editText.setInputType(getPreference().getInputType());
    }

    if (getPreference().getTypeface() != null) {
      editText.setTypeface(getPreference().getTypeface());
    }
  }

  @Override
  public void D2(boolean positiveResult) {
    if (positiveResult) {
      final String value = editText.getText().toString();
      // The change listener may veto the value; only accepted values are stored and persisted.
      if (getPreference().e(value)) {
        getPreference().setText(value);
      }
    }
  }

  private EditTextPreferenceWithInputType getPreference() {
    return (EditTextPreferenceWithInputType) z2();
  }

  @Override
  protected boolean A2() {
    return true;
  }

  @Override
  public Preference c(CharSequence key) {
    return z2();
  }

  public EditText getEditText() {
    return editText;
  }

  @Override
  public void J0(Bundle savedInstanceState) {
    super.J0(savedInstanceState);

    // Take the text from the preference, or from the saved state when recreated
    if (savedInstanceState == null) {
      text = getPreference().getText();
    } else {
      text = savedInstanceState.getCharSequence("EditTextPreferenceWithInputTypeCompat.text");
    }
  }

  @Override
  public void f1(Bundle outState) {
    super.f1(outState);

    // The key must match the one read in J0.
    outState.putCharSequence("EditTextPreferenceWithInputTypeCompat.text", text);
  }

  @Override
  public Dialog s2(Bundle savedInstanceState) {
    final Dialog d = super.s2(savedInstanceState);

    getPreference().getInputTypeHost();
    return d;
  }
}
