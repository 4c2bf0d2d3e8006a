/*
 * Dialog for an EditTextPreferenceWithDefault with an extra button that copies the preference's
 * default value into the edit field, replacing whatever was typed. Nothing is saved until the base
 * class handles a positive close.
 */
package com.tormemex.reportit.es.preference;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormemex.reportit.R;

public class DefaultValueDialog extends EditTextPreferenceDialog
{


  private EditText valueField;

  @Override protected void onBindDialogView(View view)
  {
    super.onBindDialogView(view);
    // Uses the same view id as the inherited editText, so this writes to the field the base dialog
    // saves.
    valueField = view.findViewById(R.id.edit);
    Button defaultButton = view.findViewById(R.id.defaultButton);
    defaultButton.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View view)
      {
        // Read at click time, so a default set after binding is used. The value may be null.
        String defaultValue = ((EditTextPreferenceWithDefault) getPreference()).getDefaultValue();
        valueField.setText(defaultValue);
      }
    });
  }


}
