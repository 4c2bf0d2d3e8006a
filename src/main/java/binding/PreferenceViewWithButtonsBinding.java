package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.tormemex.reportit.R;

/**
 * Binding for the preference_view_with_buttons dialog layout: a title or file name, the text
 * field and two buttons.
 */
public class PreferenceViewWithButtonsBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Index of each view in the bindings array; index 0 is the root, so six slots are mapped.
        sViewsWithIds.put(R.id.text, 1);
        sViewsWithIds.put(R.id.editLayout, 2);
        sViewsWithIds.put(R.id.edit, 3);
        sViewsWithIds.put(R.id.button1, 4);
        sViewsWithIds.put(R.id.button2, 5);
    }

    @NonNull
    public final Button button1;
    @NonNull
    public final Button button2;
    @NonNull
    public final EditText edit;
    @NonNull
    public final TextInputLayout editLayout;
    @NonNull
    public final TextView text;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts with every bit dirty; invalidateAll sets the one flag and executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public PreferenceViewWithButtonsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private PreferenceViewWithButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.text = (TextView) bindings[1];
        this.editLayout = (TextInputLayout) bindings[2];
        this.edit = (EditText) bindings[3];
        this.button1 = (Button) bindings[4];
        this.button2 = (Button) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag so that the tag setRootTag sets is the only one it holds.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No variables are bound, so executing only clears the dirty flag.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so every id is rejected.
        return false;
    }
}
