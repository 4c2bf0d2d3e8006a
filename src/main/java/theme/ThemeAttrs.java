package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme attribute lookups that give the TypedValue; the Material version built here resolves a
 * TypedValue only without the throwing forms.
 */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    /**
     * Returns null when the theme does not set the attribute.
     */
    public static TypedValue resolve(Context context, int attributeResId) {
        return MaterialAttributes.resolve(context, attributeResId);
    }

    public static TypedValue resolveOrThrow(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue value = resolve(context, attributeResId);
        if (value == null) {
            // getResourceName itself throws Resources.NotFoundException when the id is not a
            // resource.
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    errorMessageComponent, context.getResources().getResourceName(attributeResId)));
        }
        return value;
    }

    public static TypedValue resolveTypedValueOrThrow(View view, int attributeResId) {
        // The view's canonical class name names the component in the message. It is null for
        // anonymous classes.
        return resolveOrThrow(view.getContext(), attributeResId, view.getClass().getCanonicalName());
    }
}
