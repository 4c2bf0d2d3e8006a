/*
 * Binds a gain slider layout with a name TextView, a PPMView and a SeekBar. mapBindings fills four
 * slots; three go to the parent constructor and the root LinearLayout in slot 0 is kept in a
 * private field. With no variables, the dirty flag only tracks whether a pass is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;
import com.tormemex.reportit.components.PPMView;

public class GainSliderBinding extends AbstractGainSliderBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.reportName, 1);
        sViewsWithIds.put(R.id.monitorPPM, 2);
        sViewsWithIds.put(R.id.gainSlider, 3);
    }
    
    // views

    private final LinearLayout rootLayout;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public GainSliderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private GainSliderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in reverse id order: 3 is the SeekBar, 2 the PPMView and 1 the
        // TextView.
        super(bindingComponent, root, 0
            , (SeekBar) bindings[3]
            , (PPMView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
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
        // Returns false for every id, telling the caller the variable is not part of this layout.
        return false;
    }
}
