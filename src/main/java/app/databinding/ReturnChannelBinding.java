/*
 * Binds a single return-channel strip with a ConstraintLayout root at slot 0 and nine guidelines
 * at slots 1–9. Slots 10–14 hold a label, a mute button with its label, a PPMView meter and a
 * VerticalSeekBar gain slider. The constructor passes the slots to ChannelMeterBinding in its
 * parameter order and keeps the root privately for tag handling. No variables or observed fields
 * exist, so the dirty-flag cycle is the binding's only state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class ReturnChannelBinding extends  ChannelMeterBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Three left/right guideline pairs, then top, center and bottom guidelines. Every slot
        // must stay below the 15 passed to mapBindings.
        viewsWithIds.put(R.id.left_guideline1, 1);
        viewsWithIds.put(R.id.right_guideline1, 2);
        viewsWithIds.put(R.id.left_guideline2, 3);
        viewsWithIds.put(R.id.right_guideline2, 4);
        viewsWithIds.put(R.id.left_guideline3, 5);
        viewsWithIds.put(R.id.right_guideline3, 6);
        viewsWithIds.put(R.id.top_guideline, 7);
        viewsWithIds.put(R.id.center_guideline, 8);
        viewsWithIds.put(R.id.bottom_guideline, 9);
        // Slots 10–14 hold the label, mute, meter and slider views. returnLabel, returnPPM and
        // returnGainSlider share IDs with DualChannelBinding, but slot numbers are local to each
        // array.
        viewsWithIds.put(R.id.returnLabel, 10);
        viewsWithIds.put(R.id.muteButton, 11);
        viewsWithIds.put(R.id.muteLabel, 12);
        viewsWithIds.put(R.id.returnPPM, 13);
        viewsWithIds.put(R.id.returnGainSlider, 14);
    }
    private long dirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ReturnChannelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the root plus 14 ID'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includes, viewsWithIds));
    }
    private ReturnChannelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1–14 are each passed exactly once, in the superclass's parameter order. For
        // example, bottom_guideline (slot 9) goes first and center_guideline (slot 8) second, then
        // the three left guidelines at slots 1, 3 and 5.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (com.tormemex.reportit.components.PPMView) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            );
        // The root is kept privately so its marker tag can be cleared before setRootTag attaches
        // this binding.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Reads dirtyFlags under the same lock that invalidateAll and executeBindings write it under,
     * and reports true until a binding pass has zeroed it.
     */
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
     * Returns false for any variableId and leaves variable unused.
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
