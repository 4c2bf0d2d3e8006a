/*
 * Extends the AppCompat radio button so its button tint can come either from a buttonTint
 * attribute or from a color state list built from theme colors. The constructor wraps the context
 * in a Material theme overlay, applies any buttonTint and only records the useMaterialThemeColors
 * flag. The theme-based tint is applied later, in onAttachedToWindow or by
 * setUseMaterialThemeColors, and is built once and cached.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.color.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A radio button that can tint its button with colors taken from the material theme.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

    private static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    /**
     * Rows pair index by index with the colors array. ColorStateList takes the first row that
     * matches, and a negative attribute means that state must be absent.
     */
    private static final int[][] STATE_LIST_STATES = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    /**
     * Filled on first use; once set it is never rebuilt, so it keeps the theme colors resolved at
     * that time.
     */
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.radioButtonStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColorsTintList == null) {
            int colorControlActivated = ColorUtils.resolveViewColor(this, R.attr.colorControlActivated);
            int colorOnSurface = ColorUtils.resolveViewColor(this, R.attr.colorOnSurface);
            int colorSurface = ColorUtils.resolveViewColor(this, R.attr.colorSurface);
            // Each state blends a theme color over colorSurface with the given fraction. Both
            // disabled rows use colorOnSurface at 0.38, so disabled checked and unchecked get the
            // same color.
            int[] colors = new int[STATE_LIST_STATES.length];
            // Enabled checked
            colors[0] = ColorUtils.blendColors(colorSurface, colorControlActivated, 1.0F);
            // Enabled unchecked
            colors[1] = ColorUtils.blendColors(colorSurface, colorOnSurface, 0.54F);
            // Disabled checked
            colors[2] = ColorUtils.blendColors(colorSurface, colorOnSurface, 0.38F);
            // Disabled unchecked
            colors[3] = ColorUtils.blendColors(colorSurface, colorOnSurface, 0.38F);

            materialThemeColorsTintList = new ColorStateList(STATE_LIST_STATES, colors);
        }

        return materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint only when no tint is set yet, so a buttonTint given in XML wins
        // over useMaterialThemeColors.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false removes any button tint, including one that came from buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialRadioButton(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
        // The overlay must wrap the context before super runs, so getContext below returns the
        // wrapped context and the attributes resolve against it.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defaultStyleAttr, DEFAULT_STYLE_RES), attributeSet, defaultStyleAttr);

        Context ctx = getContext();
        TypedArray attr = ThemeEnforcement.obtainStyledAttributes(ctx, attributeSet, R.styleable.MaterialRadioButton, defaultStyleAttr, DEFAULT_STYLE_RES);

        if (attr.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(ctx, attr, R.styleable.MaterialRadioButton_buttonTint));
        }

        useMaterialThemeColors =
                attr.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

        // The TypedArray must not be read after this call.
        attr.recycle();
    }
}
