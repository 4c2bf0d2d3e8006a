package com.tormemex.reportit.es.preference;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.context.IdResources;

public class DefaultValueDialog extends EditTextPreferenceDialog
{


  private EditText editText2;

  @Override protected void B2(View view)
  {
    super.B2(view);
    // Looks up the same edit id as the parent, so it is the same field the parent filled.
    editText2 = view.findViewById(IdResources.edit);
    Button defaultButton = view.findViewById(IdResources.defaultButton);
    defaultButton.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View view)
      {
        // The bound preference must be an EditTextPreferenceWithDefault or the cast fails on
        // click.
        String defaultValue = ((EditTextPreferenceWithDefault) z2()).getDefaultValue();
        editText2.setText(defaultValue);
      }
    });
  }


}
