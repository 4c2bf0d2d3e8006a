/*
 * Binds the codec row layout, which has no variables. The public constructor gathers the views
 * into a five-slot array through ViewDataBinding.mapBindings, and the private constructor casts
 * each slot into the parent's fields. The dirty flag only records whether a pass is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class CodecBinding extends AbstractCodecBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists left_guideline1 at slot 1 and right_guideline2 at slot 2; these become leftGuideline
     * and rightGuideline.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.left_guideline1, 1);
        sViewsWithIds.put(R.id.right_guideline2, 2);
        sViewsWithIds.put(R.id.codecName, 3);
        sViewsWithIds.put(R.id.codecSelectButton, 4);
    }

    // dirty flag
    private  long mDirtyFlags = -1L;

    public CodecBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CodecBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: codecName comes from slot 3, the
        // ConstraintLayout root from slot 0 and the button from slot 4.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (ImageButton) bindings[4]
            , (Guideline) bindings[1]
            , (Guideline) bindings[2]
            );
        this.constraintLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }}

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is zero only after executeBindings; invalidateAll sets it to 1 again.
            return mDirtyFlags != 0;
        }}

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
