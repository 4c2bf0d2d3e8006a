/*
 * Text preference shown through the password dialog layout, with its input type and typeface taken
 * from the base class attributes. Its own password field travels through instance state. When the
 * preference is not persistent, onSaveInstanceState wraps the parent's saved state in a SavedState
 * that adds the password, and onRestoreInstanceState unwraps it in the reverse order.
 */
package com.tormemex.reportit.es.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.tormemex.reportit.R;

/**
 * A {@link Preference} for entering a password.
 */
public class EditPasswordPreference extends EditTextPreferenceWithInputType {

  private String password;

  /**
   * Instantiates a new password preference.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public EditPasswordPreference(Context context, AttributeSet attrs) {

    super(context, attrs);

    setDialogLayoutResource(R.layout.preference_password);
  }


  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Requires an exact class match, so any other state, including the parent's own SavedState,
    // goes to the parent unchanged.
    if (state == null || !state.getClass().equals(EditPasswordPreference.SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    EditPasswordPreference.SavedState myState = (EditPasswordPreference.SavedState) state;
    // The parent layer is restored first, setting its text before this level's field.
    super.onRestoreInstanceState(myState.getSuperState());
    password = myState.password;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // A persistent preference reloads its value from storage, so only the parent's state is
    // returned and the password is not carried.
    if (isPersistent()) {
      // No need to save instance state since it's persistent
      return superState;
    }

    final EditPasswordPreference.SavedState myState = new EditPasswordPreference.SavedState(superState);
    myState.password = password;
    return myState;
  }

  /**
   * Parcel layout is the base state followed by one string; the reading constructor must keep that
   * order.
   */
  private static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
    String password;

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel source) {
      super(source);
      // Read from the same position writeToParcel wrote it to.
      password = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(password);
    }
  }
}
