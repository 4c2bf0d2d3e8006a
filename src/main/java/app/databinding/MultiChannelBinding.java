package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.components.PPMView;

/**
 * Base binding for the two-channel layout, with mirrored left and right sets of gain sliders, PPM
 * meters, meter, monitor and solo buttons, level labels and guidelines.
 */
@SuppressWarnings("unchecked")
public abstract class MultiChannelBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton leftMuteButton;

    @NonNull
    public final TextView leftNameLabel;

    @NonNull
    public final Guideline leftTopGuideline;

    @NonNull
    public final Guideline leftMidGuideline;

    @NonNull
    public final Guideline leftBottomGuideline;

    @NonNull
    public final TextView leftGainLabel;

    @NonNull
    public final ImageButton leftSettingsButton;

    /**
     * topGuideline1 and topGuideline3 are the only top guidelines exposed, so no field exists for
     * a second one.
     */
    @NonNull
    public final Guideline topGuideline1;

    @NonNull
    public final Guideline topGuideline3;

    @NonNull
    public final ImageButton rightMonitorButton;

    @NonNull
    public final TextView rightMonitorLabel;

    /**
     * Only the left side has a level progress bar, and only the right side has a meter indicator
     * image and two name labels.
     */
    @NonNull
    public final ProgressBar leftLevelProgressBar;

    @NonNull
    public final ImageButton leftMonitorButton;

    @NonNull
    public final TextView leftMonitorLabel;

    @NonNull
    public final Guideline leftGuideline1;

    @NonNull
    public final Guideline leftGuideline2;

    @NonNull
    public final Guideline leftGuideline3;

    @NonNull
    public final Guideline leftGuideline4;

    @NonNull
    public final VerticalSeekBar leftGainSlider;

    @NonNull
    public final ImageButton leftMeterButton;

    @NonNull
    public final TextView leftPeakLabel;

    @NonNull
    public final LinearLayout leftMeterLayout;

    @NonNull
    public final TextView leftInfoLevelLabel;

    @NonNull
    public final ImageButton leftMonitorSoloButton;

    @NonNull
    public final TextView leftInfoUnitLabel;

    @NonNull
    public final LinearLayout leftLevelTextLayout;

    @NonNull
    public final PPMView leftWideInputPPM;

    @NonNull
    public final Guideline leftRowGuideline1;

    @NonNull
    public final Guideline leftRowGuideline2;

    @NonNull
    public final Guideline leftRowGuideline3;

    @NonNull
    public final Guideline leftRowGuideline4;

    /**
     * rootLayout is the only nullable field here; every other field is marked non-null.
     */
    @Nullable
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Guideline rightTopGuideline;

    @NonNull
    public final TextView rightName1Label;

    @NonNull
    public final Guideline rightInfoTopGuideline;

    @NonNull
    public final Guideline rightInfoStartGuideline;

    @NonNull
    public final Guideline rightInfoEndGuideline;

    @NonNull
    public final ImageView rightMeterIndicator;

    @NonNull
    public final LinearLayout rightInfoTextLayout;

    @NonNull
    public final TextView rightName2Label;

    @NonNull
    public final Guideline rightGuideline1;

    @NonNull
    public final Guideline rightGuideline2;

    @NonNull
    public final Guideline rightGuideline3;

    @NonNull
    public final Guideline rightGuideline4;

    @NonNull
    public final VerticalSeekBar rightGainSlider;

    @NonNull
    public final ImageButton rightMeterButton;

    @NonNull
    public final TextView rightPeakLabel;

    @NonNull
    public final LinearLayout rightMeterLayout;

    @NonNull
    public final TextView rightInfoLevelLabel;

    @NonNull
    public final ImageButton rightMonitorSoloButton;

    @NonNull
    public final TextView rightInfoUnitLabel;

    @NonNull
    public final LinearLayout rightLevelTextLayout;

    @NonNull
    public final PPMView rightWideInputPPM;

    @NonNull
    public final Guideline rightRowGuideline1;

    @NonNull
    public final Guideline rightRowGuideline2;

    @NonNull
    public final Guideline rightRowGuideline3;

    @NonNull
    public final Guideline rightRowGuideline4;

    /**
     * Parameters are neither in field order nor grouped by side: the right monitor button and
     * label sit among the left-side ones. Subclasses pass views positionally, so this sequence
     * must be matched exactly.
     */
    protected MultiChannelBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , ImageButton leftMuteButton
            , TextView leftNameLabel
            , Guideline leftTopGuideline
            , Guideline leftMidGuideline
            , Guideline leftBottomGuideline
            , TextView leftGainLabel
            , ImageButton leftSettingsButton
            , Guideline topGuideline1
            , Guideline topGuideline3
            , ImageButton rightMonitorButton
            , TextView rightMonitorLabel
            , ProgressBar leftLevelProgressBar
            , ImageButton leftMonitorButton
            , TextView leftMonitorLabel
            , Guideline leftGuideline1
            , Guideline leftGuideline2
            , Guideline leftGuideline3
            , Guideline leftGuideline4
            , VerticalSeekBar leftGainSlider
            , ImageButton leftMeterButton
            , TextView leftPeakLabel
            , LinearLayout leftMeterLayout
            , TextView leftInfoLevelLabel
            , ImageButton leftMonitorSoloButton
            , TextView leftInfoUnitLabel
            , LinearLayout leftLevelTextLayout
            , PPMView leftWideInputPPM
            , Guideline leftRowGuideline1
            , Guideline leftRowGuideline2
            , Guideline leftRowGuideline3
            , Guideline leftRowGuideline4
            , ConstraintLayout rootLayout
            , Guideline rightTopGuideline
            , TextView rightName1Label
            , Guideline rightInfoTopGuideline
            , Guideline rightInfoStartGuideline
            , Guideline rightInfoEndGuideline
            , ImageView rightMeterIndicator
            , LinearLayout rightInfoTextLayout
            , TextView rightName2Label
            , Guideline rightGuideline1
            , Guideline rightGuideline2
            , Guideline rightGuideline3
            , Guideline rightGuideline4
            , VerticalSeekBar rightGainSlider
            , ImageButton rightMeterButton
            , TextView rightPeakLabel
            , LinearLayout rightMeterLayout
            , TextView rightInfoLevelLabel
            , ImageButton rightMonitorSoloButton
            , TextView rightInfoUnitLabel
            , LinearLayout rightLevelTextLayout
            , PPMView rightWideInputPPM
            , Guideline rightRowGuideline1
            , Guideline rightRowGuideline2
            , Guideline rightRowGuideline3
            , Guideline rightRowGuideline4
    ) {
        // The superclass is initialised before the view fields are assigned. The assignments
        // follow the parameter order, one per parameter.
        super(_bindingComponent, _root, _localFieldCount);
        this.leftMuteButton = leftMuteButton;
        this.leftNameLabel = leftNameLabel;
        this.leftTopGuideline = leftTopGuideline;
        this.leftMidGuideline = leftMidGuideline;
        this.leftBottomGuideline = leftBottomGuideline;
        this.leftGainLabel = leftGainLabel;
        this.leftSettingsButton = leftSettingsButton;
        this.topGuideline1 = topGuideline1;
        this.topGuideline3 = topGuideline3;
        this.rightMonitorButton = rightMonitorButton;
        this.rightMonitorLabel = rightMonitorLabel;
        this.leftLevelProgressBar = leftLevelProgressBar;
        this.leftMonitorButton = leftMonitorButton;
        this.leftMonitorLabel = leftMonitorLabel;
        this.leftGuideline1 = leftGuideline1;
        this.leftGuideline2 = leftGuideline2;
        this.leftGuideline3 = leftGuideline3;
        this.leftGuideline4 = leftGuideline4;
        this.leftGainSlider = leftGainSlider;
        this.leftMeterButton = leftMeterButton;
        this.leftPeakLabel = leftPeakLabel;
        this.leftMeterLayout = leftMeterLayout;
        this.leftInfoLevelLabel = leftInfoLevelLabel;
        this.leftMonitorSoloButton = leftMonitorSoloButton;
        this.leftInfoUnitLabel = leftInfoUnitLabel;
        this.leftLevelTextLayout = leftLevelTextLayout;
        this.leftWideInputPPM = leftWideInputPPM;
        this.leftRowGuideline1 = leftRowGuideline1;
        this.leftRowGuideline2 = leftRowGuideline2;
        this.leftRowGuideline3 = leftRowGuideline3;
        this.leftRowGuideline4 = leftRowGuideline4;
        // rootLayout is stored as it is passed in, and may be null.
        this.rootLayout = rootLayout;
        this.rightTopGuideline = rightTopGuideline;
        this.rightName1Label = rightName1Label;
        this.rightInfoTopGuideline = rightInfoTopGuideline;
        this.rightInfoStartGuideline = rightInfoStartGuideline;
        this.rightInfoEndGuideline = rightInfoEndGuideline;
        this.rightMeterIndicator = rightMeterIndicator;
        this.rightInfoTextLayout = rightInfoTextLayout;
        this.rightName2Label = rightName2Label;
        this.rightGuideline1 = rightGuideline1;
        this.rightGuideline2 = rightGuideline2;
        this.rightGuideline3 = rightGuideline3;
        this.rightGuideline4 = rightGuideline4;
        this.rightGainSlider = rightGainSlider;
        this.rightMeterButton = rightMeterButton;
        this.rightPeakLabel = rightPeakLabel;
        this.rightMeterLayout = rightMeterLayout;
        this.rightInfoLevelLabel = rightInfoLevelLabel;
        this.rightMonitorSoloButton = rightMonitorSoloButton;
        this.rightInfoUnitLabel = rightInfoUnitLabel;
        this.rightLevelTextLayout = rightLevelTextLayout;
        this.rightWideInputPPM = rightWideInputPPM;
        this.rightRowGuideline1 = rightRowGuideline1;
        this.rightRowGuideline2 = rightRowGuideline2;
        this.rightRowGuideline3 = rightRowGuideline3;
        this.rightRowGuideline4 = rightRowGuideline4;
    }

}
