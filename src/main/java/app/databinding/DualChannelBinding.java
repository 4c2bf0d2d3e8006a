/*
 * Binds a two-strip layout. Each of the input and return strips holds a label, a PPMView meter, a
 * VerticalSeekBar gain slider, a GPIO button and a mute button, and the layout adds codec
 * selection, live status, progress, connect/disconnect and accept/decline controls. The
 * constructor walks the root once with mapBindings into 57 slots and passes every slot to
 * MultiChannelBinding in that superclass's parameter order. No variables or observed fields are
 * declared, so a binding pass only resets the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

/**
 * Declares no rootLayout of its own; the root reference it clears in the constructor is inherited.
 */
public class DualChannelBinding extends MultiChannelBinding  {

    /**
     * No included sub-layouts, so mapBindings treats every child as part of this layout's own
     * tree.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 1–8 are the guidelines framing the input meter, gain and button columns and the
        // meter's top and bottom edges.
        viewsWithIds.put(R.id.inputPpm_leftGuideline, 1);
        viewsWithIds.put(R.id.inputPpm_rightGuideline, 2);
        viewsWithIds.put(R.id.inputGain_leftGuideline, 3);
        viewsWithIds.put(R.id.inputGain_rightGuideline, 4);
        viewsWithIds.put(R.id.inputButtons_leftGuideline, 5);
        viewsWithIds.put(R.id.inputButtons_rightGuideline, 6);
        viewsWithIds.put(R.id.ppm_guidelineTop, 7);
        viewsWithIds.put(R.id.ppm_guidelineBottom, 8);
        // Slots 9–20 are the input strip's views: label, meter, gain slider, GPIO button with its
        // label and wrapper, recording indicator with its wrapper and label, and mute button with
        // its wrapper and label.
        viewsWithIds.put(R.id.inputLabel, 9);
        viewsWithIds.put(R.id.inputPPM, 10);
        viewsWithIds.put(R.id.inputGainSlider, 11);
        viewsWithIds.put(R.id.inputGpioButtonWrapper, 12);
        viewsWithIds.put(R.id.inputGpioButtonLabel, 13);
        viewsWithIds.put(R.id.inputGpioButton, 14);
        viewsWithIds.put(R.id.recordingIndicatorLEDWrapper, 15);
        viewsWithIds.put(R.id.recordingIndicatorLED, 16);
        viewsWithIds.put(R.id.recordingLabel, 17);
        viewsWithIds.put(R.id.inputMuteWrapper, 18);
        viewsWithIds.put(R.id.inputMuteButton, 19);
        viewsWithIds.put(R.id.inputMuteLabel, 20);
        // Slots 21–35 are the return strip: six guidelines, then its label, meter, slider, GPIO
        // and mute views.
        viewsWithIds.put(R.id.returnButtons_leftGuideline, 21);
        viewsWithIds.put(R.id.returnButtons_rightGuideline, 22);
        viewsWithIds.put(R.id.returnPpm_leftGuideline, 23);
        viewsWithIds.put(R.id.returnPpm_rightGuideline, 24);
        viewsWithIds.put(R.id.returnGain_leftGuideline, 25);
        viewsWithIds.put(R.id.returnGain_rightGuideline, 26);
        viewsWithIds.put(R.id.returnLabel, 27);
        viewsWithIds.put(R.id.returnPPM, 28);
        viewsWithIds.put(R.id.returnGainSlider, 29);
        viewsWithIds.put(R.id.returnGpioButtonWrapper, 30);
        viewsWithIds.put(R.id.returnGpioButtonLabel, 31);
        viewsWithIds.put(R.id.returnGpioButton, 32);
        viewsWithIds.put(R.id.returnMuteWrapper, 33);
        viewsWithIds.put(R.id.returnMuteButton, 34);
        viewsWithIds.put(R.id.returnMuteLabel, 35);
        // Slots 36–46 are guidelines for the shared control area, and 47–56 are the codec, live
        // status, progress, connect/disconnect and accept/decline views. The highest slot, 56, is
        // why mapBindings is asked for 57 entries.
        viewsWithIds.put(R.id.left_guideline1, 36);
        viewsWithIds.put(R.id.right_guideline1, 37);
        viewsWithIds.put(R.id.left_guideline2, 38);
        viewsWithIds.put(R.id.right_guideline2, 39);
        viewsWithIds.put(R.id.codecText_guidelineLeft, 40);
        viewsWithIds.put(R.id.codecSelection_guidelineRight, 41);
        viewsWithIds.put(R.id.button_top_guideline, 42);
        viewsWithIds.put(R.id.button_bottom_guideline, 43);
        viewsWithIds.put(R.id.button_text_bottom_guideline, 44);
        viewsWithIds.put(R.id.progress_guidelineLeft, 45);
        viewsWithIds.put(R.id.liveStatus_guidelineRight, 46);
        viewsWithIds.put(R.id.codecName, 47);
        viewsWithIds.put(R.id.codecSelectButton, 48);
        viewsWithIds.put(R.id.liveStatusMessage, 49);
        viewsWithIds.put(R.id.connectionProgress, 50);
        viewsWithIds.put(R.id.connectDisconnectButton, 51);
        viewsWithIds.put(R.id.connectDisconnectButtonLabel, 52);
        viewsWithIds.put(R.id.acceptButton, 53);
        viewsWithIds.put(R.id.acceptButtonMessage, 54);
        viewsWithIds.put(R.id.declineButton, 55);
        viewsWithIds.put(R.id.declineButtonMessage, 56);
    }
    /**
     * Begins at -1 so the binding counts as pending from construction. invalidateAll sets it to 1
     * and executeBindings sets it to 0, and only 0 reads as up to date.
     */
    private long dirtyFlags = -1L;

    public DualChannelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 57 is slot 0 for the root plus 56 ID'd views. A put with slot 57 or higher would index
        // past the returned array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 57, includes, viewsWithIds));
    }
    private DualChannelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order, so slot numbers jump
        // around; each of the 57 slots 0–56 is used exactly once. A cast fails with
        // ClassCastException if the layout puts a different view type at that slot.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[53]
            , (android.widget.TextView) bindings[54]
            , (androidx.constraintlayout.widget.Guideline) bindings[43]
            , (androidx.constraintlayout.widget.Guideline) bindings[44]
            , (androidx.constraintlayout.widget.Guideline) bindings[42]
            , (android.widget.TextView) bindings[47]
            , (android.widget.ImageButton) bindings[48]
            , (androidx.constraintlayout.widget.Guideline) bindings[41]
            , (androidx.constraintlayout.widget.Guideline) bindings[40]
            , (android.widget.ImageButton) bindings[32]
            , (android.widget.TextView) bindings[52]
            , (android.widget.ProgressBar) bindings[50]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.TextView) bindings[56]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar) bindings[11]
            , (android.widget.ImageButton) bindings[55]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[18]
            , (com.tormemex.reportit.components.PPMView) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[36]
            , (androidx.constraintlayout.widget.Guideline) bindings[38]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[46]
            , (android.widget.TextView) bindings[49]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[45]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[25]
            , (androidx.constraintlayout.widget.Guideline) bindings[26]
            , (com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar) bindings[29]
            , (android.widget.ImageButton) bindings[51]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[27]
            , (android.widget.ImageButton) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[33]
            , (com.tormemex.reportit.components.PPMView) bindings[28]
            , (androidx.constraintlayout.widget.Guideline) bindings[23]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[37]
            , (androidx.constraintlayout.widget.Guideline) bindings[39]
            );
        // Removes the marker tag mapBindings relies on from the inherited rootLayout, then
        // setRootTag stores this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules a first executeBindings pass.
        invalidateAll();
    }

    /**
     * True from construction until executeBindings runs, because dirtyFlags starts at -1 and
     * invalidateAll sets it to 1.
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
        // The lock keeps dirtyFlags consistent with hasPendingBindings and executeBindings.
        // requestRebind is called after the lock is released.
        synchronized (this) {
                dirtyFlags = 0x1L;
        }        requestRebind();
    }

    /**
     * No variables exist, so nothing is pushed to views. The method only zeroes the flag so
     * hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }


    /**
     * The local field count is 0, so nothing is observed and this never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        default:
            return false;
        }
    }


    /**
     * Every variable ID falls to default, so this returns false for any input and ignores
     * variable.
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
