/*
 * Builds a ChannelInputBinding from an inflated view tree and tracks whether a rebind is pending.
 * The static table maps each view id to a slot number. The public constructor has mapBindings walk
 * the tree into a 14-slot array. The private constructor casts each slot into the matching
 * base-class parameter and keeps slot 0 as the root ConstraintLayout. The layout has no variables
 * or observed fields, so the dirty flag is the only state: invalidateAll sets it and requests a
 * rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.R;
import com.tormemex.reportit.components.PPMView;

public class ChannelInputBindingImpl extends ChannelInputBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is the root view. The highest slot, 13, is why
        // mapBindings is asked for 14 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.left_guideline1, 1);
        sViewsWithIds.put(R.id.right_guideline1, 2);
        sViewsWithIds.put(R.id.left_guideline2, 3);
        sViewsWithIds.put(R.id.right_guideline2, 4);
        sViewsWithIds.put(R.id.left_guideline3, 5);
        sViewsWithIds.put(R.id.right_guideline3, 6);
        sViewsWithIds.put(R.id.top_guideline, 7);
        sViewsWithIds.put(R.id.bottom_guideline, 8);
        sViewsWithIds.put(R.id.inputLabel, 9);
        sViewsWithIds.put(R.id.recordingIndicatorLED, 10);
        sViewsWithIds.put(R.id.recordingLabel, 11);
        sViewsWithIds.put(R.id.inputPPM, 12);
        sViewsWithIds.put(R.id.inputGainSlider, 13);
    }
    private final ConstraintLayout rootLayout;
    // pending-binding bits; all set until the first invalidateAll()
    private long mDirtyFlags = -1L;

    public ChannelInputBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ChannelInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers come from sViewsWithIds, but the order follows the ChannelInputBinding
        // constructor. Adding a view therefore means updating the table, the count given to
        // mapBindings and this argument list together. For example, R.id.inputGainSlider maps to
        // slot 13, which is cast here as the VerticalSeekBar second argument.
        super(bindingComponent, root, 0
                , (Guideline) bindings[8]
                , (VerticalSeekBar) bindings[13]
                , (TextView) bindings[9]
                , (PPMView) bindings[12]
                , (Guideline) bindings[1]
                , (Guideline) bindings[3]
                , (Guideline) bindings[5]
                , (ImageView) bindings[10]
                , (TextView) bindings[11]
                , (Guideline) bindings[2]
                , (Guideline) bindings[4]
                , (Guideline) bindings[6]
                , (Guideline) bindings[7]
        );
        // Slot 0 is the root view itself; the root has no id entry in the table.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root, so the binding
        // can later be found from the view.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Runs last, after every field is set, so the first rebind sees a fully built binding.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound from variables, so executing bindings only clears the pending state.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        // Written under the same lock that executeBindings and hasPendingBindings use, so all
        // three see one consistent value.
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base class was given a field count of 0, so no observed field exists and every
        // change is ignored.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected with false.
        return false;
    }
}
