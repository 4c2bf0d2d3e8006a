/*
 * Dialog for a ViewPreferenceWithButtons. It binds the two buttons' listeners and labels from the
 * preference. It also keeps a label showing either the preference's title resource, when the edit
 * field is empty, or the last path segment of the text parsed as a Uri. The label is refreshed
 * once at bind time and again after each edit, so updateFileName needs both fileNameView and the
 * inherited editText to be set first.
 */
package com.tormemex.reportit.es.preference;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;

import com.tormemex.reportit.R;

public class ButtonsPreferenceDialog extends EditTextPreferenceDialog
{
  private TextView fileNameView;


  /**
   * Stores the preference key under "key", the argument name the base preference dialog fragment
   * reads to find its preference.
   */
  public static ButtonsPreferenceDialog newInstance(Preference preference)
  {
    final String key = preference.getKey();
    ButtonsPreferenceDialog fragment = new ButtonsPreferenceDialog();
    final Bundle args = new Bundle(1);
    args.putString("key", key);
    fragment.setArguments(args);
    return fragment;
  }

  private void updateFileName()
  {
    // The cast fails if the dialog is attached to any other preference type.
    ViewPreferenceWithButtons preference = (ViewPreferenceWithButtons) getPreference();
    if (TextUtils.isEmpty(editText.getText()))
    {
      fileNameView.setText(preference.getTitleResId());
    } else
    {
      String text = editText.getText().toString();
      Uri uri = Uri.parse(text);
      fileNameView.setText(uri.getLastPathSegment());
    }
  }

  @Override protected void onBindDialogView(View view)
  {
    super.onBindDialogView(view);
    // Must be assigned before updateFileName runs, because that method writes to it.
    fileNameView = view.findViewById(R.id.text);
    updateFileName();
    final ViewPreferenceWithButtons preference = (ViewPreferenceWithButtons) getPreference();
    Button button1 = view.findViewById(R.id.button1);
    Button button2 = view.findViewById(R.id.button2);
    button1.setOnClickListener(preference.getButton1Listener());
    button2.setOnClickListener(preference.getButton2Listener());
    button1.setText(preference.getButton1TextResId());
    button2.setText(preference.getButton2TextResId());

    editText.addTextChangedListener(new TextWatcher()
    {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      // Runs after every change to the field, so the label follows typing.
      @Override public void afterTextChanged(Editable editable)
      {
        updateFileName();
      }
    });
  }

  public TextView getFileNameView()
  {
    return fileNameView;
  }
}
