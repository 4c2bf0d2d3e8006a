/*
 * Binds a ConstraintLayout root at slot 0 whose ID'd children, three guidelines and a lock button,
 * sit at slots 1–4. The private constructor reorders those slots into LockBaseBinding's parameter
 * order and keeps the root in its own field. It then schedules one binding pass, which only clears
 * dirtyFlags because no variables exist.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class LockBinding extends LockBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // DualChannelBinding and ReturnChannelBinding also map R.id.left_guideline1, but slot
        // numbers are local to each class's array.
        viewsWithIds.put(R.id.left_guideline1, 1);
        viewsWithIds.put(R.id.top_guideline, 2);
        viewsWithIds.put(R.id.bottom_guideline, 3);
        viewsWithIds.put(R.id.lockButton, 4);
    }
    private long dirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public LockBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 entries: the root plus slots 1–4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private LockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, bottom_guideline is slot 3, so bindings[3] goes first as bottomGuideline;
        // lockButton, slot 4, goes third.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.widget.ImageButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            );
        // The root is also kept privately so its marker tag can be cleared on the next line.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        default:
            return false;
        }
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId)
        {
            default:
            {
                variableSet = false;
            }
            break;
        }
        return variableSet;
    }
}
