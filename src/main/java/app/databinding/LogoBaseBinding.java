/*
 * Holds final references to a logo ImageView and a tagline TextView. A subclass constructor sets
 * them once, after ViewDataBinding records the binding component, root and field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LogoBaseBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView logoImage;
    @NonNull
    public final android.widget.TextView taglineTextView;

    protected LogoBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView logoImage
        , android.widget.TextView taglineTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logoImage = logoImage;
        this.taglineTextView = taglineTextView;
    }

}
