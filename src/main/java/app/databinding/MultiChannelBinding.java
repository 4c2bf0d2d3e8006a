/*
 * Collects final, typed references to every view of a layout with an input channel and a return
 * channel. Each channel has a gain slider, a PPMView, and GPIO and mute buttons with labels and
 * wrappers. The layout also has accept and decline controls, codec and connection controls, a
 * status message, a recording indicator and many guidelines. The only behaviour is the protected
 * constructor: a subclass passes all views in one call, the three base arguments go to
 * ViewDataBinding, and each view is stored in its field. Nothing changes after construction, so
 * callers can hold on to the fields for the binding's lifetime.
 */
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

    /**
     * Passed as the first view argument; acceptButtonMessage, the next argument, has a different
     * type, so these two cannot be swapped unnoticed.
     */
    @NonNull
    public final ImageButton acceptButton;

    @NonNull
    public final TextView acceptButtonMessage;

    /**
     * buttonTopGuideline, buttonTextBottomGuideline and buttonBottomGuideline are only references;
     * this class does not enforce their relative positions.
     */
    @NonNull
    public final Guideline buttonBottomGuideline;

    @NonNull
    public final Guideline buttonTextBottomGuideline;

    @NonNull
    public final Guideline buttonTopGuideline;

    @NonNull
    public final TextView codecName;

    @NonNull
    public final ImageButton codecSelectButton;

    /**
     * codecTextGuidelineLeft and codecSelectionGuidelineRight are the vertical guidelines at the
     * start and end of the codec name.
     */
    @NonNull
    public final Guideline codecSelectionGuidelineRight;

    @NonNull
    public final Guideline codecTextGuidelineLeft;

    /**
     * Sits between codecTextGuidelineLeft and connectDisconnectButtonLabel in both the fields and
     * the parameters, far from returnGpioButtonLabel. A subclass must pass the return GPIO button
     * in that position.
     */
    @NonNull
    public final ImageButton returnGpioButton;

    @NonNull
    public final TextView connectDisconnectButtonLabel;

    /**
     * Only a reference to the ProgressBar; showing or hiding it is left to whoever holds the
     * binding.
     */
    @NonNull
    public final ProgressBar connectionProgress;

    /**
     * Placed between connectionProgress and declineButtonMessage in the parameter list, while its
     * label and wrapper come much later.
     */
    @NonNull
    public final ImageButton inputGpioButton;

    @NonNull
    public final TextView declineButtonMessage;

    @NonNull
    public final Guideline inputButtonsLeftGuideline;

    @NonNull
    public final Guideline inputButtonsRightGuideline;

    @NonNull
    public final Guideline inputGainLeftGuideline;

    @NonNull
    public final Guideline inputGainRightGuideline;

    /**
     * inputGainSlider and returnGainSlider share the VerticalSeekBar type, so passing them in
     * swapped positions compiles and silently binds each channel to the other's slider.
     */
    @NonNull
    public final VerticalSeekBar inputGainSlider;

    /**
     * Passed between inputGainSlider and inputGpioButtonLabel, away from declineButtonMessage, so
     * the button and its message are not adjacent in the constructor call.
     */
    @NonNull
    public final ImageButton declineButton;

    @NonNull
    public final TextView inputGpioButtonLabel;

    /**
     * The wrapper, button and label are separate references, and the binding holds no visibility
     * logic. Callers choose whether to act on the wrapper or on the button itself.
     */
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

    /**
     * inputPPM and returnPPM share the PPMView type, so they must stay in their listed positions;
     * a swap would still compile.
     */
    @NonNull
    public final PPMView inputPPM;

    @NonNull
    public final Guideline inputPpmLeftGuideline;

    @NonNull
    public final Guideline inputPpmRightGuideline;

    @NonNull
    public final Guideline leftGuideline1;

    @NonNull
    public final Guideline leftGuideline2;

    @Nullable
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Guideline liveStatusGuidelineRight;

    @NonNull
    public final TextView liveStatusMessage;

    @NonNull
    public final Guideline ppmGuidelineBottom;

    @NonNull
    public final Guideline ppmGuidelineTop;

    @NonNull
    public final Guideline progressGuidelineLeft;

    @NonNull
    public final ImageView recordingIndicatorLED;

    @NonNull
    public final LinearLayout recordingIndicatorLEDWrapper;

    @NonNull
    public final TextView recordingLabel;

    @NonNull
    public final Guideline returnButtonsLeftGuideline;

    @NonNull
    public final Guideline returnButtonsRightGuideline;

    @NonNull
    public final Guideline returnGainLeftGuideline;

    @NonNull
    public final Guideline returnGainRightGuideline;

    @NonNull
    public final VerticalSeekBar returnGainSlider;

    /**
     * Passed between returnGainSlider and returnGpioButtonLabel, far from
     * connectDisconnectButtonLabel near the top of the list.
     */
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
    public final Guideline returnPpmLeftGuideline;

    @NonNull
    public final Guideline returnPpmRightGuideline;

    @NonNull
    public final Guideline rightGuideline1;

    @NonNull
    public final Guideline rightGuideline2;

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
            , Guideline buttonBottomGuideline
            , Guideline buttonTextBottomGuideline
            , Guideline buttonTopGuideline
            , TextView codecName
            , ImageButton codecSelectButton
            , Guideline codecSelectionGuidelineRight
            , Guideline codecTextGuidelineLeft
            , ImageButton returnGpioButton
            , TextView connectDisconnectButtonLabel
            , ProgressBar connectionProgress
            , ImageButton inputGpioButton
            , TextView declineButtonMessage
            , Guideline inputButtonsLeftGuideline
            , Guideline inputButtonsRightGuideline
            , Guideline inputGainLeftGuideline
            , Guideline inputGainRightGuideline
            , VerticalSeekBar inputGainSlider
            , ImageButton declineButton
            , TextView inputGpioButtonLabel
            , LinearLayout inputGpioButtonWrapper
            , TextView inputLabel
            , ImageButton inputMuteButton
            , TextView inputMuteLabel
            , LinearLayout inputMuteWrapper
            , PPMView inputPPM
            , Guideline inputPpmLeftGuideline
            , Guideline inputPpmRightGuideline
            , Guideline leftGuideline1
            , Guideline leftGuideline2
            , ConstraintLayout rootLayout
            , Guideline liveStatusGuidelineRight
            , TextView liveStatusMessage
            , Guideline ppmGuidelineBottom
            , Guideline ppmGuidelineTop
            , Guideline progressGuidelineLeft
            , ImageView recordingIndicatorLED
            , LinearLayout recordingIndicatorLEDWrapper
            , TextView recordingLabel
            , Guideline returnButtonsLeftGuideline
            , Guideline returnButtonsRightGuideline
            , Guideline returnGainLeftGuideline
            , Guideline returnGainRightGuideline
            , VerticalSeekBar returnGainSlider
            , ImageButton connectDisconnectButton
            , TextView returnGpioButtonLabel
            , LinearLayout returnGpioButtonWrapper
            , TextView returnLabel
            , ImageButton returnMuteButton
            , TextView returnMuteLabel
            , LinearLayout returnMuteWrapper
            , PPMView returnPPM
            , Guideline returnPpmLeftGuideline
            , Guideline returnPpmRightGuideline
            , Guideline rightGuideline1
            , Guideline rightGuideline2
    ) {
        // super runs first, as Java requires; _localFieldCount sizes the observed-field table in
        // ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment stores one parameter under the same name. Many parameters share the
        // Guideline, TextView, ImageButton or LinearLayout types, so a misordered argument in a
        // subclass is caught only at runtime as a wrong view.
        this.acceptButton = acceptButton;
        this.acceptButtonMessage = acceptButtonMessage;
        this.buttonBottomGuideline = buttonBottomGuideline;
        this.buttonTextBottomGuideline = buttonTextBottomGuideline;
        this.buttonTopGuideline = buttonTopGuideline;
        this.codecName = codecName;
        this.codecSelectButton = codecSelectButton;
        this.codecSelectionGuidelineRight = codecSelectionGuidelineRight;
        this.codecTextGuidelineLeft = codecTextGuidelineLeft;
        this.returnGpioButton = returnGpioButton;
        this.connectDisconnectButtonLabel = connectDisconnectButtonLabel;
        this.connectionProgress = connectionProgress;
        this.inputGpioButton = inputGpioButton;
        this.declineButtonMessage = declineButtonMessage;
        this.inputButtonsLeftGuideline = inputButtonsLeftGuideline;
        this.inputButtonsRightGuideline = inputButtonsRightGuideline;
        this.inputGainLeftGuideline = inputGainLeftGuideline;
        this.inputGainRightGuideline = inputGainRightGuideline;
        this.inputGainSlider = inputGainSlider;
        this.declineButton = declineButton;
        this.inputGpioButtonLabel = inputGpioButtonLabel;
        this.inputGpioButtonWrapper = inputGpioButtonWrapper;
        this.inputLabel = inputLabel;
        this.inputMuteButton = inputMuteButton;
        this.inputMuteLabel = inputMuteLabel;
        this.inputMuteWrapper = inputMuteWrapper;
        this.inputPPM = inputPPM;
        this.inputPpmLeftGuideline = inputPpmLeftGuideline;
        this.inputPpmRightGuideline = inputPpmRightGuideline;
        this.leftGuideline1 = leftGuideline1;
        this.leftGuideline2 = leftGuideline2;
        // Stored without a null check, consistent with its @Nullable declaration.
        this.rootLayout = rootLayout;
        this.liveStatusGuidelineRight = liveStatusGuidelineRight;
        this.liveStatusMessage = liveStatusMessage;
        this.ppmGuidelineBottom = ppmGuidelineBottom;
        this.ppmGuidelineTop = ppmGuidelineTop;
        this.progressGuidelineLeft = progressGuidelineLeft;
        this.recordingIndicatorLED = recordingIndicatorLED;
        this.recordingIndicatorLEDWrapper = recordingIndicatorLEDWrapper;
        this.recordingLabel = recordingLabel;
        this.returnButtonsLeftGuideline = returnButtonsLeftGuideline;
        this.returnButtonsRightGuideline = returnButtonsRightGuideline;
        this.returnGainLeftGuideline = returnGainLeftGuideline;
        this.returnGainRightGuideline = returnGainRightGuideline;
        this.returnGainSlider = returnGainSlider;
        this.connectDisconnectButton = connectDisconnectButton;
        this.returnGpioButtonLabel = returnGpioButtonLabel;
        this.returnGpioButtonWrapper = returnGpioButtonWrapper;
        this.returnLabel = returnLabel;
        this.returnMuteButton = returnMuteButton;
        this.returnMuteLabel = returnMuteLabel;
        this.returnMuteWrapper = returnMuteWrapper;
        this.returnPPM = returnPPM;
        this.returnPpmLeftGuideline = returnPpmLeftGuideline;
        this.returnPpmRightGuideline = returnPpmRightGuideline;
        this.rightGuideline1 = rightGuideline1;
        this.rightGuideline2 = rightGuideline2;
    }

}
