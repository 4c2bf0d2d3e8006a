package app.databinding;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.components.PPMView;

/**
 * Base binding for the horizontal playback cell: report name, level meter and gain slider.
 */
public abstract class AbstractGainSliderBinding extends ViewDataBinding {
  public final SeekBar gainSlider;

  public final PPMView monitorPPM;

  public final TextView reportName;

  /**
   * Each view is final and set once here. _localFieldCount tells the base how many observed fields
   * the subclass tracks.
   */
  protected AbstractGainSliderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar gainSlider, PPMView monitorPPM, TextView reportName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gainSlider = gainSlider;
    this.monitorPPM = monitorPPM;
    this.reportName = reportName;
  }
}
