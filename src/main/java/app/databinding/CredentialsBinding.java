/*
 * Binds a credentials layout by walking the root view once with mapBindings. That walk collects
 * the LinearLayout root at slot 0 and three ID'd views at slots 1–3, which go to
 * CredentialsBaseBinding in its parameter order. The layout declares no variables or observed
 * fields, so a binding pass only clears the dirty flag, and setVariable and onFieldChange return
 * false for every input.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class CredentialsBinding extends CredentialsBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slot numbers must match the casts in the private constructor and stay below the array
        // size of 4 passed to mapBindings. For example, R.id.password maps to 3, so bindings[3]
        // becomes the base's second argument, password.
        viewsWithIds.put(R.id.errorDescription, 1);
        viewsWithIds.put(R.id.username, 2);
        viewsWithIds.put(R.id.password, 3);
    }
    /**
     * Starts at -1 (all bits set), so hasPendingBindings reports true even before the
     * constructor's invalidateAll. invalidateAll sets it to 1 and executeBindings clears it to 0.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public CredentialsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private CredentialsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the marker tag mapBindings used to recognise the root, then setRootTag records
        // this binding on root so it can be looked up from the view.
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
        // The flag is written under the lock, but requestRebind is called only after the lock is
        // released.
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
