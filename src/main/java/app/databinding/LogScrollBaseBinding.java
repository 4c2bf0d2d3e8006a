/*
 * Holds final references to a ScrollView and a LinearLayout for log text, filled once by a
 * subclass constructor. In LogBinding the ScrollView is the layout's root.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LogScrollBaseBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ScrollView scrollView;
    @NonNull
    public final android.widget.LinearLayout logTextContainer;

    protected LogScrollBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ScrollView scrollView
        , android.widget.LinearLayout logTextContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollView = scrollView;
        this.logTextContainer = logTextContainer;
    }

}
