/*
 * Binds the gain bar layout, which has no variables or observed fields. mapBindings collects the
 * root and four id-mapped views into five slots, and the private constructor hands them to the
 * parent's fields. The dirty flag just tracks whether executeBindings still has to run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.R;
import com.tormemex.reportit.components.PPMView;

public class GainBarBinding extends AbstractGainBarBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids with capitals such as FrameLayout01 and InputGainBar must match the layout exactly; a
     * view whose id is not found leaves its slot null.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.FrameLayout01, 1);
        sViewsWithIds.put(R.id.monitorPPM, 2);
        sViewsWithIds.put(R.id.FrameLayout02, 3);
        sViewsWithIds.put(R.id.InputGainBar, 4);
    }

    // dirty flag
    private  long mDirtyFlags = -1L;

    public GainBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GainBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (FrameLayout) bindings[3]
            , (VerticalSeekBar) bindings[4]
            , (LinearLayout) bindings[0]
            , (PPMView) bindings[2]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so the pass consists only of clearing the flag.
            mDirtyFlags = 0;
        }}

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        // Always false: with a local field count of 0 no observable field is registered, so no
        // change can dirty this binding.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
