package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for a playback cell, made mostly of layout guidelines. includedCell is the binding
 * of an included layout.
 */
public abstract class AbstractPlaybackCellBinding extends ViewDataBinding {
  public final Guideline bottomGuideline;

  public final Guideline bottomInsetGuideline;

  public final Guideline endGuideline;

  public final ChannelInputBinding includedCell;

  public final Guideline endInsetGuideline;

  public final Guideline leadingGuideline;

  public final Guideline middleGuideline;

  public final Guideline centerGuideline;

  public final Guideline quarterGuideline;

  public final Button actionButton;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView durationText;

  public final Guideline startGuideline;

  public final Guideline threeQuarterGuideline;

  public final ProgressBar progressBar;

  public final Guideline trailingGuideline;

  public final TextView elapsedText;

  public final TextView remainingText;

  public final TextView timeText;

  public final TextView artistText;

  public final TextView albumText;

  public final TextView statusText;

  public final Guideline topGuideline;

  public final Guideline topInsetGuideline;

  public final Guideline insetGuideline;

  protected AbstractPlaybackCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline bottomGuideline, Guideline bottomInsetGuideline, Guideline endGuideline,
      ChannelInputBinding includedCell, Guideline endInsetGuideline, Guideline leadingGuideline,
      Guideline middleGuideline, Guideline centerGuideline, Guideline quarterGuideline,
      Button actionButton, TextView titleText, TextView subtitleText, TextView durationText,
      Guideline startGuideline, Guideline threeQuarterGuideline, ProgressBar progressBar,
      Guideline trailingGuideline, TextView elapsedText, TextView remainingText, TextView timeText,
      TextView artistText, TextView albumText, TextView statusText, Guideline topGuideline,
      Guideline topInsetGuideline, Guideline insetGuideline) {
    // The included cell binding is stored like any other field; no view lookup happens here.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomGuideline = bottomGuideline;
    this.bottomInsetGuideline = bottomInsetGuideline;
    this.endGuideline = endGuideline;
    // The argument order must match the order in which a subclass passes these values.
    this.includedCell = includedCell;
    this.endInsetGuideline = endInsetGuideline;
    this.leadingGuideline = leadingGuideline;
    this.middleGuideline = middleGuideline;
    this.centerGuideline = centerGuideline;
    this.quarterGuideline = quarterGuideline;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.durationText = durationText;
    this.startGuideline = startGuideline;
    this.threeQuarterGuideline = threeQuarterGuideline;
    this.progressBar = progressBar;
    this.trailingGuideline = trailingGuideline;
    this.elapsedText = elapsedText;
    this.remainingText = remainingText;
    this.timeText = timeText;
    this.artistText = artistText;
    this.albumText = albumText;
    this.statusText = statusText;
    this.topGuideline = topGuideline;
    this.topInsetGuideline = topInsetGuideline;
    this.insetGuideline = insetGuideline;
  }
}
