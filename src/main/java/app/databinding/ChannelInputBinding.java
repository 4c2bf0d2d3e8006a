/*
 * Declares typed references to the views of one input-channel cell: a gain slider, a PPMView, an
 * input label, a recording indicator image and label, and guidelines on each side. The class
 * extends ViewDataBinding and has no logic of its own. A subclass finds each view and passes it to
 * the protected constructor. The public final fields then give callers direct access without view
 * lookups. Every field is final and @NonNull, so each reference stays fixed for the life of the
 * binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.components.PPMView;

@SuppressWarnings("unchecked")
public abstract class ChannelInputBinding extends ViewDataBinding {

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final VerticalSeekBar inputGainSlider;

    @NonNull
    public final TextView inputLabel;

    @NonNull
    public final PPMView inputPPM;

    @NonNull
    public final Guideline leftGuideline1;

    @NonNull
    public final Guideline leftGuideline2;

    @NonNull
    public final Guideline leftGuideline3;

    @NonNull
    public final ImageView recordingIndicatorLED;

    @NonNull
    public final TextView recordingLabel;

    @NonNull
    public final Guideline rightGuideline1;

    @NonNull
    public final Guideline rightGuideline2;

    @NonNull
    public final Guideline rightGuideline3;

    @NonNull
    public final Guideline topGuideline;

    /**
     * Views arrive in alphabetical field order, and a subclass must supply them in exactly this
     * order. Seven arguments share the Guideline type, so swapping, say, leftGuideline1 and
     * rightGuideline1 still compiles and only shows up as a wrong view at runtime.
     */
    protected ChannelInputBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , Guideline bottomGuideline
            , VerticalSeekBar inputGainSlider
            , TextView inputLabel
            , PPMView inputPPM
            , Guideline leftGuideline1
            , Guideline leftGuideline2
            , Guideline leftGuideline3
            , ImageView recordingIndicatorLED
            , TextView recordingLabel
            , Guideline rightGuideline1
            , Guideline rightGuideline2
            , Guideline rightGuideline3
            , Guideline topGuideline
    ) {
        // super must run before any field is assigned. _localFieldCount sizes the base class's
        // table of observed fields, and ChannelInputBindingImpl passes 0 because this layout
        // observes none.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomGuideline = bottomGuideline;
        this.inputGainSlider = inputGainSlider;
        this.inputLabel = inputLabel;
        this.inputPPM = inputPPM;
        this.leftGuideline1 = leftGuideline1;
        this.leftGuideline2 = leftGuideline2;
        this.leftGuideline3 = leftGuideline3;
        this.recordingIndicatorLED = recordingIndicatorLED;
        this.recordingLabel = recordingLabel;
        this.rightGuideline1 = rightGuideline1;
        this.rightGuideline2 = rightGuideline2;
        this.rightGuideline3 = rightGuideline3;
        this.topGuideline = topGuideline;
    }

}
