/*
 * Exposes a lock button and three ConstraintLayout guidelines (bottom, left, top), each final and
 * set once by a subclass constructor. PagerBaseBinding holds one of these as lockLayout, so these
 * fields are also reached through that reference.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LockBaseBinding extends ViewDataBinding {

    @NonNull
    public final androidx.constraintlayout.widget.Guideline bottomGuideline;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline leftGuideline;
    @NonNull
    public final android.widget.ImageButton lockButton;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline topGuideline;

    /**
     * Parameter order, not layout order, decides which array slot a subclass passes for each
     * guideline.
     */
    protected LockBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Guideline bottomGuideline
        , androidx.constraintlayout.widget.Guideline leftGuideline
        , android.widget.ImageButton lockButton
        , androidx.constraintlayout.widget.Guideline topGuideline
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomGuideline = bottomGuideline;
        this.leftGuideline = leftGuideline;
        this.lockButton = lockButton;
        this.topGuideline = topGuideline;
    }

}
