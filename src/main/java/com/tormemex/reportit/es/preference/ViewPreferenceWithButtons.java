/*
 * Preference that carries two button listeners, their label resources and a title resource for
 * ButtonsPreferenceDialog. The dialog reads them through the package-private getters when it
 * binds. Callers must set them before the dialog is shown; unset text ids stay 0 and unset
 * listeners stay null.
 */
package com.tormemex.reportit.es.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tormemex.reportit.R;

public class ViewPreferenceWithButtons extends EditTextPreferenceWithInputType {
  private View.OnClickListener button2Listener;
  private int button2TextResId;
  private int titleResId;
  private View.OnClickListener button1Listener;
  private int button1TextResId;

  /**
   * Instantiates a new edittext preference.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public ViewPreferenceWithButtons(Context context, AttributeSet attrs) {

    super(context, attrs);

    // The same layout the data-binding mapper registers.
    setDialogLayoutResource(R.layout.preference_view_with_buttons);
  }

  View.OnClickListener getButton1Listener() {
    return button1Listener;
  }

  int getButton1TextResId() {
    return button1TextResId;
  }

  View.OnClickListener getButton2Listener() {
    return button2Listener;
  }

  int getButton2TextResId() {
    return button2TextResId;
  }

  /**
   * Shown by the dialog in place of a file name while the field is empty.
   */
  int getTitleResId() {
    return titleResId;
  }

  public void setButton1Listener(View.OnClickListener button1Listener) {
    this.button1Listener = button1Listener;
  }

  public void setButton1TextResId(int button1TextResId) {
    this.button1TextResId = button1TextResId;
  }

  public void setButton2Listener(View.OnClickListener button2Listener) {
    this.button2Listener = button2Listener;
  }

  public void setButton2TextResId(int button2TextResId) {
    this.button2TextResId = button2TextResId;
  }

  public void setTitleResId(int titleResId) {
    this.titleResId = titleResId;
  }
}
