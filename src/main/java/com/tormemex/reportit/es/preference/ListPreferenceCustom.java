/*
 * List preference that opens a help dialog when both a help title and a help message resource are
 * given in its attributes. A click on the row's help view shows that title and message. The ids
 * are read once in the constructor and used on each bind.
 */
package com.tormemex.reportit.es.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.tormemex.reportit.R;
import logging.AppLog;

/**
 * A {@link ListPreference} that can show a help dialog.
 */
public class ListPreferenceCustom extends ListPreference {
  /**
   * -1 marks a missing attribute, because getAttributeResourceValue returns the given default when
   * the attribute is absent.
   */
  private int helpTitleResId = -1;
  private int helpMessageResId = -1;

  /**
   * Instantiates a new list preference.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public ListPreferenceCustom(Context context, AttributeSet attrs) {

    super(context, attrs);

    helpMessageResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "helpMessage", -1);
    helpTitleResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "helpTitle", -1);

    AppLog.i("Help: " + helpMessageResId + " Title: " + helpTitleResId );
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    // Both ids must be present; with only one, no listener is set.
    if (helpMessageResId == -1 || helpTitleResId == -1) {
      return;
    }
    View helpView = holder.itemView.findViewById(R.id.preferenceWidgetLayoutHelp);
    // Rows whose layout lacks the help view get no listener and no error.
    if (helpView != null) {
      helpView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Built with the preference's context, so the dialog belongs to the screen showing the
          // list.
          new AlertDialog.Builder(getContext()).setTitle(helpTitleResId)
              .setMessage(helpMessageResId)
              .create()
              .show();
        }
      });
    }
  }
}
