/*
 * Builds the binding for a recording screen whose layout includes an input-channel cell, and keeps
 * its rebind state tied to that nested binding. Static tables map view ids to slots 2 to 26 and
 * record that slot 1 holds the included ChannelInputBinding. The public constructor has
 * mapBindings fill 27 slots. The private one casts them into the AbstractPlaybackCellBinding
 * constructor and keeps slot 0 as the root ConstraintLayout. invalidateAll and executeBindings
 * also act on the included binding, hasPendingBindings checks it too, and onFieldChange marks this
 * binding dirty when the nested one reports a change.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;

public class RecordReportBindingImpl extends AbstractPlaybackCellBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Kept privately because the superclass receives no argument for the root view.
     */
    private final ConstraintLayout rootLayout;
    // pending-binding bits; all set until the first invalidateAll()
    private long mDirtyFlags = -1L;

    public RecordReportBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the highest slot (26, the record button) plus one, and it matches the
        // IncludedLayouts size.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    private RecordReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, used by onFieldChange as field 0. Arguments
        // follow the superclass's parameter order, not slot order. For example, slot 26
        // (R.id.recordButton) is cast to Button as the tenth view argument, and slot 1 becomes the
        // ChannelInputBinding fourth.
        super(bindingComponent, root, 1
                , (Guideline) bindings[25]
                , (Guideline) bindings[24]
                , (Guideline) bindings[8]
                , (ChannelInputBinding) bindings[1]
                , (Guideline) bindings[12]
                , (Guideline) bindings[13]
                , (Guideline) bindings[2]
                , (Guideline) bindings[4]
                , (Guideline) bindings[7]
                , (Button) bindings[26]
                , (TextView) bindings[19]
                , (TextView) bindings[10]
                , (TextView) bindings[23]
                , (Guideline) bindings[3]
                , (Guideline) bindings[5]
                , (ProgressBar) bindings[20]
                , (Guideline) bindings[11]
                , (TextView) bindings[15]
                , (TextView) bindings[18]
                , (TextView) bindings[14]
                , (TextView) bindings[9]
                , (TextView) bindings[17]
                , (TextView) bindings[16]
                , (Guideline) bindings[6]
                , (Guideline) bindings[22]
                , (Guideline) bindings[21]
        );
        // Comes after super, so the inherited includedCell is already set. It links the nested
        // binding so its rebind requests go through this binding.
        this.setContainedBinding(includedCell);
        // Slot 0 is the root view, which has no entry in sViewsWithIds.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Runs last, once every field and the nested link are in place.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work right after clearing this binding's flag, so
        // one pass updates both.
        ViewDataBinding.executeBindingsOn(this.includedCell);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested input cell counts as this binding's own.
        if (includedCell.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 0x2, separate from the 0x1 bit onFieldChange uses; executeBindings clears
            // both together.
            mDirtyFlags = 2;
        }
        // Invalidating the nested binding before requestRebind makes the coming pass refresh it
        // too.
        includedCell.invalidateAll();
        requestRebind();
    }

    static {
        // Sized 27 to match mapBindings. setIncludes(0, ...) places the include in the root (slot
        // 0) and its binding in slot 1 with the input_cell_vertical layout, which is why slot 1 is
        // cast to ChannelInputBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(27);
        sIncludes.setIncludes(0,
                new String[]{"input_cell_vertical"},
                new int[]{1},
                new int[]{R.layout.input_cell_vertical});
        sViewsWithIds = new SparseIntArray();
        // Ids start at slot 2 because slots 0 and 1 hold the root and the include.
        sViewsWithIds.put(R.id.left_guideline1, 2);
        sViewsWithIds.put(R.id.right_guideline1, 3);
        sViewsWithIds.put(R.id.left_guideline2, 4);
        sViewsWithIds.put(R.id.right_guideline2, 5);
        sViewsWithIds.put(R.id.top_guideline, 6);
        sViewsWithIds.put(R.id.ppm_bottom_guideline, 7);
        sViewsWithIds.put(R.id.duration_bottom_guideline, 8);
        sViewsWithIds.put(R.id.recordReportDurationLabel, 9);
        sViewsWithIds.put(R.id.recordReportRecordingDuration, 10);
        sViewsWithIds.put(R.id.stats_top_guideline, 11);
        sViewsWithIds.put(R.id.label_left_guideline, 12);
        sViewsWithIds.put(R.id.label_right_guideline, 13);
        sViewsWithIds.put(R.id.summaryRecordingSizeLabel, 14);
        sViewsWithIds.put(R.id.summaryRecordingSize, 15);
        sViewsWithIds.put(R.id.summaryStorageLeftLabel, 16);
        sViewsWithIds.put(R.id.summaryStorageLeft, 17);
        sViewsWithIds.put(R.id.summaryManageReportLabel, 18);
        sViewsWithIds.put(R.id.summaryReportName, 19);
        sViewsWithIds.put(R.id.startStopProgress, 20);
        sViewsWithIds.put(R.id.warning_top_guideline, 21);
        sViewsWithIds.put(R.id.warning_bottom_guideline, 22);
        sViewsWithIds.put(R.id.recordReportWarningText, 23);
        sViewsWithIds.put(R.id.button_top_guideline, 24);
        sViewsWithIds.put(R.id.button_bottom_guideline, 25);
        sViewsWithIds.put(R.id.recordButton, 26);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the included binding; a change to it marks this binding dirty.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                // ORs instead of assigning, so a pending 0x2 from invalidateAll survives; from 0x2
                // the flags become 0x3.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id returns false.
        return false;
    }
}
