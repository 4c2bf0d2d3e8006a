package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the record report screen, made mostly of layout guidelines.
 * includedCell is the binding of the included input cell.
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

  public final Button recordButton;

  public final TextView summaryReportName;

  public final TextView recordReportRecordingDuration;

  public final TextView recordReportWarningText;

  public final Guideline startGuideline;

  public final Guideline threeQuarterGuideline;

  public final ProgressBar startStopProgress;

  public final Guideline trailingGuideline;

  public final TextView summaryRecordingSize;

  public final TextView summaryManageReportLabel;

  public final TextView summaryRecordingSizeLabel;

  public final TextView recordReportDurationLabel;

  public final TextView summaryStorageLeft;

  public final TextView summaryStorageLeftLabel;

  public final Guideline topGuideline;

  public final Guideline topInsetGuideline;

  public final Guideline insetGuideline;

  protected AbstractPlaybackCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline bottomGuideline, Guideline bottomInsetGuideline, Guideline endGuideline,
      ChannelInputBinding includedCell, Guideline endInsetGuideline, Guideline leadingGuideline,
      Guideline middleGuideline, Guideline centerGuideline, Guideline quarterGuideline,
      Button recordButton, TextView summaryReportName, TextView recordReportRecordingDuration,
      TextView recordReportWarningText, Guideline startGuideline, Guideline threeQuarterGuideline,
      ProgressBar startStopProgress, Guideline trailingGuideline, TextView summaryRecordingSize,
      TextView summaryManageReportLabel, TextView summaryRecordingSizeLabel,
      TextView recordReportDurationLabel, TextView summaryStorageLeft,
      TextView summaryStorageLeftLabel, Guideline topGuideline,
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
    this.recordButton = recordButton;
    this.summaryReportName = summaryReportName;
    this.recordReportRecordingDuration = recordReportRecordingDuration;
    this.recordReportWarningText = recordReportWarningText;
    this.startGuideline = startGuideline;
    this.threeQuarterGuideline = threeQuarterGuideline;
    this.startStopProgress = startStopProgress;
    this.trailingGuideline = trailingGuideline;
    this.summaryRecordingSize = summaryRecordingSize;
    this.summaryManageReportLabel = summaryManageReportLabel;
    this.summaryRecordingSizeLabel = summaryRecordingSizeLabel;
    this.recordReportDurationLabel = recordReportDurationLabel;
    this.summaryStorageLeft = summaryStorageLeft;
    this.summaryStorageLeftLabel = summaryStorageLeftLabel;
    this.topGuideline = topGuideline;
    this.topInsetGuideline = topInsetGuideline;
    this.insetGuideline = insetGuideline;
  }
}
