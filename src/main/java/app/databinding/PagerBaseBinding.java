/*
 * Holds a ConstraintLayout root, a ViewPagerFixed pager and a nested LockBaseBinding. The lock
 * button and guidelines are therefore reached through lockLayout rather than as direct fields. All
 * three references are final and set once by a subclass constructor.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.util.ViewPagerFixed;

public abstract class PagerBaseBinding extends ViewDataBinding {

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final LockBaseBinding lockLayout;
    @NonNull
    public final ViewPagerFixed viewPager;

    protected PagerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , LockBaseBinding lockLayout
        , ViewPagerFixed viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.lockLayout = lockLayout;
        this.viewPager = viewPager;
    }

}
