/*
 * Binds a log layout whose root is itself the ScrollView. Slot 0 becomes
 * LogScrollBaseBinding.scrollView, and slot 1, the logTextContainer LinearLayout, becomes the
 * container inside it. Unlike the other bindings it keeps no private rootLayout and clears the
 * root's marker tag through scrollView. No variables are declared, so executeBindings only resets
 * dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class LogBinding extends LogScrollBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.logTextContainer, 1);
    }
    private long dirtyFlags = -1L;

    public LogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 entries: the root ScrollView and the text container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }
    private LogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            );
        // scrollView is the root from slot 0, so this clears the marker tag mapBindings left on
        // the root before setRootTag attaches this binding.
        this.scrollView.setTag(null);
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


    /**
     * Returns false for every variableId.
     */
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
