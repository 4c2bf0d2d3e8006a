/*
 * Holds typed references to a report cell: three TextViews and a nested AbstractGainBarBinding for
 * an included gain bar layout. The nested binding's own fields give that layout's seek bar and
 * PPMView.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractReportBinding extends ViewDataBinding {
  public final AbstractGainBarBinding playbackCell;

  public final TextView playbackToGo;

  public final TextView reportName;

  public final TextView playbackPlayed;

  protected AbstractReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AbstractGainBarBinding playbackCell, TextView playbackToGo, TextView reportName,
      TextView playbackPlayed) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackCell = playbackCell;
    this.playbackToGo = playbackToGo;
    this.reportName = reportName;
    this.playbackPlayed = playbackPlayed;
  }
}
