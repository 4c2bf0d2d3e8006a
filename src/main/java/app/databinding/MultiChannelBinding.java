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
 * Base binding for the live audio layout: input and return channels with gain sliders, PPM
 * meters, GPIO and mute buttons, the codec selection, the call buttons, status and guidelines.
 */
@SuppressWarnings("unchecked")
public abstract class MultiChannelBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton acceptButton;

    @NonNull
    public final TextView acceptButtonMessage;

    @NonNull
    public final Guideline leftTopGuideline;

    @NonNull
    public final Guideline leftMidGuideline;

    @NonNull
    public final Guideline leftBottomGuideline;

    @NonNull
    public final TextView codecName;

    @NonNull
    public final ImageButton codecSelectButton;

    /**
     * topGuideline1 and topGuideline3 are the only top guidelines exposed, so no field exists for
     * a second one.
     */
    @NonNull
    public final Guideline topGuideline1;

    @NonNull
    public final Guideline topGuideline3;

    @NonNull
    public final ImageButton returnGpioButton;

    @NonNull
    public final TextView connectDisconnectButtonLabel;

    @NonNull
    public final ProgressBar connectionProgress;

    @NonNull
    public final ImageButton inputGpioButton;

    @NonNull
    public final TextView declineButtonMessage;

    @NonNull
    public final Guideline leftGuideline1;

    @NonNull
    public final Guideline leftGuideline2;

    @NonNull
    public final Guideline leftGuideline3;

    @NonNull
    public final Guideline leftGuideline4;

    @NonNull
    public final VerticalSeekBar inputGainSlider;

    @NonNull
    public final ImageButton declineButton;

    @NonNull
    public final TextView inputGpioButtonLabel;

    @NonNull
    public final LinearLayout inputGpioButtonWrapper;

    @NonNull
    public final TextView inputLabel;

    @NonNull
    public final ImageButton inputMuteButton;

    @NonNull
    public final TextView inputMuteLabel;

    @NonNull
    public final LinearLayout inputMuteWrapper;

    @NonNull
    public final PPMView inputPPM;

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
    public final TextView liveStatusMessage;

    @NonNull
    public final Guideline rightInfoTopGuideline;

    @NonNull
    public final Guideline rightInfoStartGuideline;

    @NonNull
    public final Guideline rightInfoEndGuideline;

    @NonNull
    public final ImageView recordingIndicatorLED;

    @NonNull
    public final LinearLayout recordingIndicatorLEDWrapper;

    @NonNull
    public final TextView recordingLabel;

    @NonNull
    public final Guideline rightGuideline1;

    @NonNull
    public final Guideline rightGuideline2;

    @NonNull
    public final Guideline rightGuideline3;

    @NonNull
    public final Guideline rightGuideline4;

    @NonNull
    public final VerticalSeekBar returnGainSlider;

    @NonNull
    public final ImageButton connectDisconnectButton;

    @NonNull
    public final TextView returnGpioButtonLabel;

    @NonNull
    public final LinearLayout returnGpioButtonWrapper;

    @NonNull
    public final TextView returnLabel;

    @NonNull
    public final ImageButton returnMuteButton;

    @NonNull
    public final TextView returnMuteLabel;

    @NonNull
    public final LinearLayout returnMuteWrapper;

    @NonNull
    public final PPMView returnPPM;

    @NonNull
    public final Guideline rightRowGuideline1;

    @NonNull
    public final Guideline rightRowGuideline2;

    @NonNull
    public final Guideline rightRowGuideline3;

    @NonNull
    public final Guideline rightRowGuideline4;

    /**
     * Parameters are in field order, not slot order. Subclasses pass views positionally, so this
     * sequence must be matched exactly.
     */
    protected MultiChannelBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , ImageButton acceptButton
            , TextView acceptButtonMessage
            , Guideline leftTopGuideline
            , Guideline leftMidGuideline
            , Guideline leftBottomGuideline
            , TextView codecName
            , ImageButton codecSelectButton
            , Guideline topGuideline1
            , Guideline topGuideline3
            , ImageButton returnGpioButton
            , TextView connectDisconnectButtonLabel
            , ProgressBar connectionProgress
            , ImageButton inputGpioButton
            , TextView declineButtonMessage
            , Guideline leftGuideline1
            , Guideline leftGuideline2
            , Guideline leftGuideline3
            , Guideline leftGuideline4
            , VerticalSeekBar inputGainSlider
            , ImageButton declineButton
            , TextView inputGpioButtonLabel
            , LinearLayout inputGpioButtonWrapper
            , TextView inputLabel
            , ImageButton inputMuteButton
            , TextView inputMuteLabel
            , LinearLayout inputMuteWrapper
            , PPMView inputPPM
            , Guideline leftRowGuideline1
            , Guideline leftRowGuideline2
            , Guideline leftRowGuideline3
            , Guideline leftRowGuideline4
            , ConstraintLayout rootLayout
            , Guideline rightTopGuideline
            , TextView liveStatusMessage
            , Guideline rightInfoTopGuideline
            , Guideline rightInfoStartGuideline
            , Guideline rightInfoEndGuideline
            , ImageView recordingIndicatorLED
            , LinearLayout recordingIndicatorLEDWrapper
            , TextView recordingLabel
            , Guideline rightGuideline1
            , Guideline rightGuideline2
            , Guideline rightGuideline3
            , Guideline rightGuideline4
            , VerticalSeekBar returnGainSlider
            , ImageButton connectDisconnectButton
            , TextView returnGpioButtonLabel
            , LinearLayout returnGpioButtonWrapper
            , TextView returnLabel
            , ImageButton returnMuteButton
            , TextView returnMuteLabel
            , LinearLayout returnMuteWrapper
            , PPMView returnPPM
            , Guideline rightRowGuideline1
            , Guideline rightRowGuideline2
            , Guideline rightRowGuideline3
            , Guideline rightRowGuideline4
    ) {
        // The superclass is initialised before the view fields are assigned. The assignments
        // follow the parameter order, one per parameter.
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptButton = acceptButton;
        this.acceptButtonMessage = acceptButtonMessage;
        this.leftTopGuideline = leftTopGuideline;
        this.leftMidGuideline = leftMidGuideline;
        this.leftBottomGuideline = leftBottomGuideline;
        this.codecName = codecName;
        this.codecSelectButton = codecSelectButton;
        this.topGuideline1 = topGuideline1;
        this.topGuideline3 = topGuideline3;
        this.returnGpioButton = returnGpioButton;
        this.connectDisconnectButtonLabel = connectDisconnectButtonLabel;
        this.connectionProgress = connectionProgress;
        this.inputGpioButton = inputGpioButton;
        this.declineButtonMessage = declineButtonMessage;
        this.leftGuideline1 = leftGuideline1;
        this.leftGuideline2 = leftGuideline2;
        this.leftGuideline3 = leftGuideline3;
        this.leftGuideline4 = leftGuideline4;
        this.inputGainSlider = inputGainSlider;
        this.declineButton = declineButton;
        this.inputGpioButtonLabel = inputGpioButtonLabel;
        this.inputGpioButtonWrapper = inputGpioButtonWrapper;
        this.inputLabel = inputLabel;
        this.inputMuteButton = inputMuteButton;
        this.inputMuteLabel = inputMuteLabel;
        this.inputMuteWrapper = inputMuteWrapper;
        this.inputPPM = inputPPM;
        this.leftRowGuideline1 = leftRowGuideline1;
        this.leftRowGuideline2 = leftRowGuideline2;
        this.leftRowGuideline3 = leftRowGuideline3;
        this.leftRowGuideline4 = leftRowGuideline4;
        // rootLayout is stored as it is passed in, and may be null.
        this.rootLayout = rootLayout;
        this.rightTopGuideline = rightTopGuideline;
        this.liveStatusMessage = liveStatusMessage;
        this.rightInfoTopGuideline = rightInfoTopGuideline;
        this.rightInfoStartGuideline = rightInfoStartGuideline;
        this.rightInfoEndGuideline = rightInfoEndGuideline;
        this.recordingIndicatorLED = recordingIndicatorLED;
        this.recordingIndicatorLEDWrapper = recordingIndicatorLEDWrapper;
        this.recordingLabel = recordingLabel;
        this.rightGuideline1 = rightGuideline1;
        this.rightGuideline2 = rightGuideline2;
        this.rightGuideline3 = rightGuideline3;
        this.rightGuideline4 = rightGuideline4;
        this.returnGainSlider = returnGainSlider;
        this.connectDisconnectButton = connectDisconnectButton;
        this.returnGpioButtonLabel = returnGpioButtonLabel;
        this.returnGpioButtonWrapper = returnGpioButtonWrapper;
        this.returnLabel = returnLabel;
        this.returnMuteButton = returnMuteButton;
        this.returnMuteLabel = returnMuteLabel;
        this.returnMuteWrapper = returnMuteWrapper;
        this.returnPPM = returnPPM;
        this.rightRowGuideline1 = rightRowGuideline1;
        this.rightRowGuideline2 = rightRowGuideline2;
        this.rightRowGuideline3 = rightRowGuideline3;
        this.rightRowGuideline4 = rightRowGuideline4;
    }

}
