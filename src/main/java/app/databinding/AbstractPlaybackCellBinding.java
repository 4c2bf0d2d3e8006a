/*
 * Holds typed references to a screen made of Guidelines, TextViews, a Button, a ProgressBar and a
 * nested ChannelInputBinding, each exposed as a public final field. A concrete subclass finds the
 * views, casts them and passes them all to the single constructor, which stores them unchanged.
 * Nothing here reads or changes a view.
 */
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
  /**
   * Guidelines are ConstraintLayout helpers that draw nothing; keeping them as fields lets code
   * read or move a guide position at run time.
   */
  public final Guideline buttonBottomGuideline;

  public final Guideline buttonTopGuideline;

  public final Guideline durationBottomGuideline;

  /**
   * Unlike the other fields this is a binding object, not a View; its views are reached through
   * its own fields.
   */
  public final ChannelInputBinding includedCell;

  public final Guideline labelLeftGuideline;

  public final Guideline labelRightGuideline;

  public final Guideline leftGuideline1;

  public final Guideline leftGuideline2;

  public final Guideline ppmBottomGuideline;

  /**
   * This is the one Button among these fields, and this class attaches no listener to it.
   */
  public final Button recordButton;

  public final TextView summaryReportName;

  public final TextView recordReportRecordingDuration;

  /**
   * The warning text has its own top and bottom Guidelines further down; this class never sets its
   * text or visibility.
   */
  public final TextView recordReportWarningText;

  public final Guideline rightGuideline1;

  public final Guideline rightGuideline2;

  /**
   * This class only stores the ProgressBar and never shows or hides it.
   */
  public final ProgressBar startStopProgress;

  public final Guideline statsTopGuideline;

  public final TextView summaryRecordingSize;

  public final TextView summaryManageReportLabel;

  public final TextView summaryRecordingSizeLabel;

  public final TextView recordReportDurationLabel;

  public final TextView summaryStorageLeft;

  public final TextView summaryStorageLeftLabel;

  public final Guideline topGuideline;

  public final Guideline warningBottomGuideline;

  public final Guideline warningTopGuideline;

  /**
   * Takes twenty-six references after the three ViewDataBinding arguments, in the order the fields
   * are declared. Many share the type Guideline or TextView, so the compiler cannot catch two
   * swapped arguments, and a subclass must pass them in exactly this order.
   */
  protected AbstractPlaybackCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline buttonBottomGuideline, Guideline buttonTopGuideline, Guideline durationBottomGuideline,
      ChannelInputBinding includedCell, Guideline labelLeftGuideline, Guideline labelRightGuideline,
      Guideline leftGuideline1, Guideline leftGuideline2, Guideline ppmBottomGuideline,
      Button recordButton, TextView summaryReportName, TextView recordReportRecordingDuration,
      TextView recordReportWarningText, Guideline rightGuideline1, Guideline rightGuideline2,
      ProgressBar startStopProgress, Guideline statsTopGuideline, TextView summaryRecordingSize,
      TextView summaryManageReportLabel, TextView summaryRecordingSizeLabel,
      TextView recordReportDurationLabel, TextView summaryStorageLeft,
      TextView summaryStorageLeftLabel, Guideline topGuideline,
      Guideline warningBottomGuideline, Guideline warningTopGuideline) {
    // The local field count goes to ViewDataBinding, which sizes its per-field listener storage
    // from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonBottomGuideline = buttonBottomGuideline;
    this.buttonTopGuideline = buttonTopGuideline;
    this.durationBottomGuideline = durationBottomGuideline;
    this.includedCell = includedCell;
    this.labelLeftGuideline = labelLeftGuideline;
    this.labelRightGuideline = labelRightGuideline;
    this.leftGuideline1 = leftGuideline1;
    this.leftGuideline2 = leftGuideline2;
    this.ppmBottomGuideline = ppmBottomGuideline;
    this.recordButton = recordButton;
    this.summaryReportName = summaryReportName;
    this.recordReportRecordingDuration = recordReportRecordingDuration;
    this.recordReportWarningText = recordReportWarningText;
    this.rightGuideline1 = rightGuideline1;
    this.rightGuideline2 = rightGuideline2;
    this.startStopProgress = startStopProgress;
    this.statsTopGuideline = statsTopGuideline;
    this.summaryRecordingSize = summaryRecordingSize;
    this.summaryManageReportLabel = summaryManageReportLabel;
    this.summaryRecordingSizeLabel = summaryRecordingSizeLabel;
    this.recordReportDurationLabel = recordReportDurationLabel;
    this.summaryStorageLeft = summaryStorageLeft;
    this.summaryStorageLeftLabel = summaryStorageLeftLabel;
    this.topGuideline = topGuideline;
    this.warningBottomGuideline = warningBottomGuideline;
    this.warningTopGuideline = warningTopGuideline;
  }
}
