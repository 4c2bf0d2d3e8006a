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
    public final Guideline bottomGuideline;

    @NonNull
    public final Guideline centerGuideline;

    @NonNull
    public final Guideline leftGuideline;

    @NonNull
    public final ImageButton muteButton;

    @NonNull
    public final VerticalSeekBar returnGainSlider;

    @NonNull
    public final Guideline meterGuideline1;

    @NonNull
    public final Guideline meterGuideline2;

    @NonNull
    public final Guideline meterGuideline3;

    @NonNull
    public final Guideline meterGuideline4;

    @NonNull
    public final TextView muteLabel;

    @NonNull
    public final PPMView returnPPM;

    @NonNull
    public final TextView returnLabel;

    @NonNull
    public final Guideline rightGuideline;

    @NonNull
    public final Guideline topGuideline;

    /**
     * The parameter order (top, left, right, bottom, center, and so on) differs from the field
     * order, so callers must follow this signature rather than the field listing.
     */
    protected ChannelMeterBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , Guideline topGuideline
            , Guideline leftGuideline
            , Guideline rightGuideline
            , Guideline bottomGuideline
            , Guideline centerGuideline
            , ImageButton muteButton
            , TextView muteLabel
            , VerticalSeekBar returnGainSlider
            , TextView returnLabel
            , PPMView returnPPM
            , Guideline meterGuideline1
            , Guideline meterGuideline2
            , Guideline meterGuideline3
            , Guideline meterGuideline4
    ) {
        // Each final field is assigned once here, after the superclass is set up.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomGuideline = bottomGuideline;
        this.centerGuideline = centerGuideline;
        this.leftGuideline = leftGuideline;
        this.muteButton = muteButton;
        this.returnGainSlider = returnGainSlider;
        this.meterGuideline1 = meterGuideline1;
        this.meterGuideline2 = meterGuideline2;
        this.meterGuideline3 = meterGuideline3;
        this.meterGuideline4 = meterGuideline4;
        this.muteLabel = muteLabel;
        this.returnPPM = returnPPM;
        this.returnLabel = returnLabel;
        this.rightGuideline = rightGuideline;
        this.topGuideline = topGuideline;
    }

}
