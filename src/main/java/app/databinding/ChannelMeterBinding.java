/*
 * Holds typed, final references to the views of one return-channel cell, so callers avoid view
 * lookups. A subclass resolves each view and passes it to the protected constructor. That
 * constructor hands the three base arguments to ViewDataBinding and then stores each view once;
 * the class has no further state or behaviour.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.components.PPMView;

/**
 * Base binding for the return channel cell: a mute button and label, a gain slider, a PPM meter,
 * the channel label, and guidelines for layout.
 */
@SuppressWarnings("unchecked")
public abstract class ChannelMeterBinding extends ViewDataBinding {

    @NonNull
    public final Guideline leftGuideline2;

    @NonNull
    public final Guideline leftGuideline3;

    /**
     * The only guideline in this cell without a numbered left or right counterpart; it is passed
     * second among the views.
     */
    @NonNull
    public final Guideline centerGuideline;

    @NonNull
    public final ImageButton muteButton;

    @NonNull
    public final VerticalSeekBar returnGainSlider;

    @NonNull
    public final Guideline rightGuideline1;

    @NonNull
    public final Guideline rightGuideline2;

    @NonNull
    public final Guideline rightGuideline3;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final TextView muteLabel;

    @NonNull
    public final PPMView returnPPM;

    @NonNull
    public final TextView returnLabel;

    /**
     * Declared near the end of the field list, yet it is the third view argument, right after
     * bottomGuideline and centerGuideline.
     */
    @NonNull
    public final Guideline leftGuideline1;

    @NonNull
    public final Guideline bottomGuideline;

    /**
     * The parameter order (bottom, center, leftGuideline1, and so on) differs from the field
     * order, so callers must follow this signature rather than the field listing.
     */
    protected ChannelMeterBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , Guideline bottomGuideline
            , Guideline centerGuideline
            , Guideline leftGuideline1
            , Guideline leftGuideline2
            , Guideline leftGuideline3
            , ImageButton muteButton
            , TextView muteLabel
            , VerticalSeekBar returnGainSlider
            , TextView returnLabel
            , PPMView returnPPM
            , Guideline rightGuideline1
            , Guideline rightGuideline2
            , Guideline rightGuideline3
            , Guideline topGuideline
    ) {
        // super must run first. _localFieldCount sizes the base class's table of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        // Assignments follow field order, not parameter order, and each parameter is stored
        // exactly once. Adding a view therefore needs a field, a parameter and an assignment here,
        // or the final field is left unassigned and the class will not compile.
        this.leftGuideline2 = leftGuideline2;
        this.leftGuideline3 = leftGuideline3;
        this.centerGuideline = centerGuideline;
        this.muteButton = muteButton;
        this.returnGainSlider = returnGainSlider;
        this.rightGuideline1 = rightGuideline1;
        this.rightGuideline2 = rightGuideline2;
        this.rightGuideline3 = rightGuideline3;
        this.topGuideline = topGuideline;
        this.muteLabel = muteLabel;
        this.returnPPM = returnPPM;
        this.returnLabel = returnLabel;
        this.leftGuideline1 = leftGuideline1;
        this.bottomGuideline = bottomGuideline;
    }

}
