/*
 * Text preference with an extra default value, shown through its own layout, that
 * DefaultValueDialog can copy into the field. Callers set the default value through
 * setDefaultValue. For a non-persistent preference it survives recreation by being nested in a
 * SavedState around the parent's state, and it is restored in the reverse order.
 */
package com.tormemex.reportit.es.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.tormemex.reportit.R;

/**
 * A {@link Preference} for entering text that can be reset to a default value.
 */
public class EditTextPreferenceWithDefault extends EditTextPreferenceWithInputType {

  /**
   * Separate from the XML default handled by onGetDefaultValue; null until setDefaultValue is
   * called.
   */
  private String defaultValue;


  public EditTextPreferenceWithDefault(Context context, AttributeSet attrs) {
    super(context, attrs);

    setDialogLayoutResource(R.layout.preference_text_with_default);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Only this class's own SavedState is unpacked; other state goes to the parent unchanged.
    if (state == null || !state.getClass().equals(EditTextPreferenceWithDefault.SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    EditTextPreferenceWithDefault.SavedState myState = (EditTextPreferenceWithDefault.SavedState) state;
    super.onRestoreInstanceState(myState.getSuperState());
    // Goes through the setter, so an override of setDefaultValue also sees restored values.
    setDefaultValue(myState.defaultValue);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // When the preference is persistent, the default value is not carried across recreation.
    if (isPersistent()) {
      // No need to save instance state since it's persistent
      return superState;
    }

    final EditTextPreferenceWithDefault.SavedState myState = new EditTextPreferenceWithDefault.SavedState(superState);
    myState.defaultValue = getDefaultValue();
    return myState;
  }

  /**
   * Package-private so the dialog in this package can read it.
   */
  String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Parcel order is the base state, then the default string.
   */
  private static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR
        = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
    String defaultValue;

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel source) {
      super(source);
      defaultValue = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(defaultValue);
    }
  }
}
