package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;
import com.tormemex.reportit.util.ViewPagerFixed;

/**
 * Binding for the main layout: the page pager above the included lock footer (view_footer).
 */
public class MainBindingImpl extends PagerBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: the root, the footer included in the root (slot 1) and the pager.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[] {"view_footer"}, new int[] {1}, new int[] {R.layout.view_footer});
        sViewsWithIds = new SparseIntArray();
        // The pager is found by its id and lands in slot 2.
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    /**
     * -1 sets every bit, so the binding counts as dirty from the start.
     */
    private long mDirtyFlags = -1L;

    public MainBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: root, footer and pager.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the included footer binding, watched as field 0.
        super(bindingComponent, root, 1
                , (ConstraintLayout) bindings[0]
                , (LockBaseBinding) bindings[1]
                , (ViewPagerFixed) bindings[2]
        );
        this.rootLayout.setTag(null);
        setContainedBinding(this.lockLayout);
        setRootTag(root);
        // Forces a first bind of this binding and the footer.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 marks a full rebind; 0x1, set in onFieldChange, marks a footer change.
            mDirtyFlags = 2;
        }
        // The footer is invalidated too, so its views rebind along with this one.
        lockLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the footer counts as pending here.
        return lockLayout.hasPendingBindings();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared before binding, so a change made while binding sets them again and
            // is not lost.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.lockLayout);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the included footer; a change to it marks this binding dirty.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }
}
