/*
 * Adds to the defaultable text preference a switch's visibility, enabled and on flags plus an
 * integer mode, shown through its own dialog layout. Callers set these values as plain fields, and
 * they are not persisted. Only for a non-persistent preference are they saved, in a SavedState
 * that wraps the parent chain's states. Restoring peels the layers in turn: this class reads its
 * own layer and hands the inner state to EditTextPreferenceWithDefault, which passes its inner
 * layer to the text preference.
 */
package com.tormemex.reportit.es.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.tormemex.reportit.R;

/**
 * A {@link Preference} for entering text with a default value and a switch.
 */
public class EditTextPreferenceWithSwitch extends EditTextPreferenceWithDefault {

  /**
   * The switch starts visible; the other flags start false and mode starts at 0.
   */
  private boolean switchVisible = true;
  private boolean switchEnabled;
  private boolean switchOn;
  private int mode;


  public EditTextPreferenceWithSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);

    setDialogLayoutResource(R.layout.preference_text_with_switch);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Only this class's own SavedState is unpacked; other state goes to the parent unchanged.
    if (state == null || !state.getClass().equals(EditTextPreferenceWithSwitch.SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    EditTextPreferenceWithSwitch.SavedState myState = (EditTextPreferenceWithSwitch.SavedState) state;
    super.onRestoreInstanceState(myState.getSuperState());
    // These setters run after the parent has restored the text and default value.
    setMode(myState.mode);
    setSwitchOn(myState.switchOn);
    setSwitchEnabled(myState.switchEnabled);
    setSwitchVisible(myState.switchVisible);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // For a persistent preference, mode and the switch flags are not carried across recreation.
    if (isPersistent()) {
      // No need to save instance state since it's persistent
      return superState;
    }

    final EditTextPreferenceWithSwitch.SavedState myState = new EditTextPreferenceWithSwitch.SavedState(superState);
    myState.mode = getMode();
    myState.switchOn = isSwitchOn();
    myState.switchEnabled = isSwitchEnabled();
    myState.switchVisible = switchVisible;
    return myState;
  }

  public boolean isSwitchVisible() {

    return switchVisible;
  }

  public boolean isSwitchEnabled() {

    return switchEnabled;
  }

  public boolean isSwitchOn() {

    return switchOn;
  }

  public int getMode() {

    return mode;
  }

  public void setSwitchVisible(boolean visible) {
    switchVisible = visible;
  }

  public void setSwitchEnabled(boolean enabled) {
    switchEnabled = enabled;
  }

  public void setSwitchOn(boolean on) {
    switchOn = on;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Parcel layout is the base state, then mode, then switchOn, switchEnabled and switchVisible,
   * each as an int. The fields are declared in a different order, but reads and writes must follow
   * this one.
   */
  private static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<EditTextPreferenceWithSwitch.SavedState> CREATOR
        = new Parcelable.Creator<EditTextPreferenceWithSwitch.SavedState>() {
      @Override
      public EditTextPreferenceWithSwitch.SavedState createFromParcel(Parcel in) {
        return new EditTextPreferenceWithSwitch.SavedState(in);
      }

      @Override
      public EditTextPreferenceWithSwitch.SavedState[] newArray(int size) {
        return new EditTextPreferenceWithSwitch.SavedState[size];
      }
    };
    int mode;
    boolean switchVisible;
    boolean switchEnabled;
    boolean switchOn;

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel source) {
      super(source);
      mode = source.readInt();
      // 1 maps back to true and 0 to false, mirroring writeToParcel.
      switchOn = source.readInt() == 1;
      switchEnabled = source.readInt() == 1;
      switchVisible = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(mode);
      // Booleans are written as 1 or 0 to match the int reads in the parcel constructor.
      dest.writeInt(switchOn ? 1 : 0);
      dest.writeInt(switchEnabled ? 1 : 0);
      dest.writeInt(switchVisible ? 1 : 0);
    }
  }
}
