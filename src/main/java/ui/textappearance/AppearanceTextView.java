/*
 * At construction it reads a line height from the view's own attributes and, only if none is set
 * there, from its text appearance; setTextAppearance repeats the lookup for the new appearance.
 * Both paths are skipped when the theme turns the feature off, and a missing value leaves the
 * current line height unchanged.
 */
package ui.textappearance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A text view that applies the line height defined by its text appearance.
 */
public class AppearanceTextView extends AppCompatTextView {

  public AppearanceTextView(Context context, AttributeSet attrs) {
    // The platform text view style is the default, so the theme can supply attributes for views
    // inflated without a style.
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public AppearanceTextView(Context context, AttributeSet attrs, int defStyle) {
    // The context is wrapped with any Material theme overlay before the superclass gets it;
    // getContext then returns the wrapped one, so the lookups below see the overlay.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyle, 0), attrs, defStyle);
    applyLineHeightFromStyle(attrs, defStyle, 0);
  }

  // Uses the text appearance's line height only when the view itself sets none.
  private void applyLineHeightFromStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Context context = getContext();
    if (isLineHeightEnabled(context)) {
      Resources.Theme theme = context.getTheme();
      if (!hasLineHeight(context, theme, attrs, defStyleAttr, defStyleRes)) {
        // -1 means no textAppearance was found in the attributes, the style or the theme default.
        int textAppearanceResId = readTextAppearanceId(theme, attrs, defStyleAttr, defStyleRes);
        if (textAppearanceResId != -1) {
          applyLineHeight(theme, textAppearanceResId);
        }
      }
    }
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    // Unlike construction, this does not check for a line height on the view itself, so the new
    // appearance's value replaces it.
    if (isLineHeightEnabled(context)) {
      applyLineHeight(context.getTheme(), resId);
    }
  }

  private void applyLineHeight(Resources.Theme theme, int textAppearanceResId) {
    // Reads from the text appearance style itself, not from the view's attributes.
    TypedArray readtypedarray = theme.obtainStyledAttributes(textAppearanceResId, R.styleable.MaterialTextAppearance);
    int lineHeight = resolveLineHeight(getContext(), readtypedarray, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
    readtypedarray.recycle();
    // A negative result means the appearance sets no line height, so the current one is kept.
    if (lineHeight >= 0) {
      setLineHeight(lineHeight);
    }
  }

  private static boolean hasLineHeight(
      Context context,
      Resources.Theme theme,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    TypedArray attributes =
        theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
    int lineHeight =
        resolveLineHeight(
            context,
            attributes,
            R.styleable.MaterialTextView_android_lineHeight,
            R.styleable.MaterialTextView_lineHeight);
    attributes.recycle();
    // True when either android:lineHeight or lineHeight resolves to a size.
    return lineHeight != -1;
  }

  // Returns the first non-negative dimension among the given indexes, or -1.
  private static int resolveLineHeight(Context context, TypedArray readTypedArray, int... indexes) {
    int lineHeight = -1;
    // All work is in the update clause, which reads indexes[i] and then advances i, and the
    // condition stops at the first value of 0 or more; with android:lineHeight at 20px the result
    // is 20 after one read, and lineHeight is never read.
    for (int i = 0; i < indexes.length && lineHeight < 0; lineHeight = MaterialResources.getDimensionPixelSize(context, readTypedArray, indexes[i], -1), i++) {}
    return lineHeight;
  }

  private static int readTextAppearanceId(Resources.Theme theme,
      AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
    int textAppRes = attributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
    attributes.recycle();
    return textAppRes;
  }

  private static boolean isLineHeightEnabled(Context context) {
    // An absent theme attribute counts as enabled.
    return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
  }
}
