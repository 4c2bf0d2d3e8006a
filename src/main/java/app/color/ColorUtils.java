package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import theme.ThemeAttrs;

public class ColorUtils {

    /**
     * Composites {@code color2}, with its alpha scaled by {@code ratio}, over {@code color1}.
     *
     * @param ratio           scale applied to the alpha of {@code color2}
     * @return the blended color
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // The alpha of color2 is scaled before compositing. For example, with ratio 0.5, an opaque
        // color2 gets alpha 128 and lands halfway over color1.
        return compositeColors(color1, androidx.core.graphics.ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio)));
    }

    public static int blendViewColors(View view, int resId1, int resId2, float ratio) {
        return blendColors(resolveViewColor(view, resId1), resolveViewColor(view, resId2), ratio);
    }

    public static int blendAlpha(int color, int alpha) {
		// The result keeps the color's own alpha, scaled by alpha/255. For example, color alpha
		// 200 with alpha 128 gives 200*128/255 = 100, using integer division.
		return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
	}

	public static int resolveAttrColor(View view, int resAttr, int defaultColor) {
		return resolveColorAttr(view.getContext(), resAttr, defaultColor);
	}

    public static int resolveColorAttr(Context context, int resId, int defaultValue) {
        TypedValue value = ThemeAttrs.resolve(context, resId);
        if (value != null) {
            return resolveTypedValueColor(context, value);
        }
        return defaultValue;
    }
	
    public static ColorStateList resolveColorStateList(Context context, int resId, ColorStateList defaultValue) {
        TypedValue value = ThemeAttrs.resolve(context, resId);

        ColorStateList colorStateList = null;
        if (value != null) {
            colorStateList = resolveTypedValueColorStateList(context, value);
        }

        // Falls back to defaultValue both when the attribute is absent and when no list could be
        // built from it.
        return colorStateList != null ? colorStateList : defaultValue;
    }
	
	public static int resolveViewColor(View view, int resId) {
		// Unlike resolveColorAttr, this has no default and lets an unresolved attribute throw.
		return resolveTypedValueColor(view.getContext(), ThemeAttrs.resolveTypedValueOrThrow(view, resId));
	}

    public static int resolveColorByName(Context context, int styleId, String name) {
        return resolveTypedValueColor(context, ThemeAttrs.resolveOrThrow(context, styleId, name));
    }

    private static int resolveTypedValueColor(final Context context, final TypedValue typedValue) {
        // A nonzero resourceId means the attribute points at a color resource, so it is loaded
        // through the context. Otherwise data holds the literal ARGB value.
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    private static ColorStateList resolveTypedValueColorStateList(final Context context, final TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        return ColorStateList.valueOf(typedValue.data);
    }

    /**
     * Whether the color is non-transparent and its luminance is above one half.
     *
     * @param color The color value to calculate the lightness of.
     */
    public static boolean isLightColor(final int color) {
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Returns a composite color from a background and a foreground color. The two colors are composited according to the foreground color's alpha value.
     *
     * @param background The background color.
     * @param foreground The foreground color.
     * @return The composite color.
     */
    public static int compositeColors(final int background, final int foreground) {
        // androidx takes foreground first, so the arguments are swapped to keep this method's
        // background-first order.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }
}
