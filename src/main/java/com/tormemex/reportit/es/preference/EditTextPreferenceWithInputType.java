package com.tormemex.reportit.es.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import com.tormemex.reportit.R;

/**
 * A {@link Preference} for entering text with the input type and font family taken from its attributes.
 */
public class EditTextPreferenceWithInputType extends DialogPreference {

  private String text;
  private int inputType = 0;
  private Typeface typeface;

  /**
   * Instantiates a new edittext preference.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public EditTextPreferenceWithInputType(Context context, AttributeSet attrs) {

    super(context, attrs);

    // Zero, the fallback when the attribute is absent, tells the dialog to keep the EditText's own
    // input type.
    inputType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "inputType", 0);
    String fontFamily = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "fontFamily");
    // No typeface when the attribute is missing; the result is applied only if non-null.
    typeface = fontFamily == null ? null : Typeface.create(fontFamily, Typeface.NORMAL);

    setDialogLayoutResource(R.layout.preference_text);
  }

  /**
   * Saves the text to the {@link SharedPreferences}.
   *
   * @param text The text to save
   */
  public void setText(String text) {
    // Dependency blocking is compared before and after the change so dependents are notified only
    // when it flips, for example empty to non-empty text.
    final boolean wasBlocking = shouldDisableDependents();

    this.text = text;

    // Persists the new text; this happens even when it equals the old value.
    persistString(text);

    final boolean isBlocking = shouldDisableDependents();
    if (isBlocking != wasBlocking) {
      notifyDependencyChange(isBlocking);
    }
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Exact class match keeps subclass SavedState wrappers from being unwrapped here; they are
    // handled by the subclass first.
    if (state == null || !state.getClass().equals(SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState myState = (SavedState) state;
    super.onRestoreInstanceState(myState.getSuperState());
    // Goes through setText so dependents are updated and the restored text is persisted.
    setText(myState.text);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    if (isPersistent()) {
      // No need to save instance state since it's persistent
      return superState;
    }

    final SavedState myState = new SavedState(superState);
    myState.text = getText();
    return myState;
  }

  int getInputType() {
    return inputType;
  }

  InputTypeHost getInputTypeHost() {
    return null;
  }

  public String getText() {
    return text;
  }

  Typeface getTypeface() {
    return typeface;
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // On restore the stored text is read back with the current field as fallback; otherwise the
    // XML default is used.
    setText(restoreValue ? getPersistedString(text) : (String) defaultValue);
  }

  @Override
  public boolean shouldDisableDependents() {
    // Empty or null text blocks dependents as well as the parent's own rule.
    return TextUtils.isEmpty(text) || super.shouldDisableDependents();
  }

  public interface InputTypeHost {
  }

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
    String text;

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel source) {
      super(source);
      text = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(text);
    }
  }
}
