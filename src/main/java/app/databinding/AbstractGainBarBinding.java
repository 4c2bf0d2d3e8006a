/*
 * Holds typed references to the views of a gain bar layout as public final fields that the
 * concrete binding fills in: two FrameLayouts, a VerticalSeekBar, a PPMView and the root
 * LinearLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.tormemex.reportit.components.PPMView;

public abstract class AbstractGainBarBinding extends ViewDataBinding {
  public final FrameLayout frameLayout01;

  public final FrameLayout frameLayout02;

  public final VerticalSeekBar inputGainBar;

  public final LinearLayout rootLayout;

  public final PPMView monitorPPM;

  /**
   * Forwards the binding component, root and local field count to ViewDataBinding, then assigns
   * each view to its field in parameter order.
   */
  protected AbstractGainBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout01, FrameLayout frameLayout02, VerticalSeekBar inputGainBar,
      LinearLayout rootLayout, PPMView monitorPPM) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout01 = frameLayout01;
    this.frameLayout02 = frameLayout02;
    this.inputGainBar = inputGainBar;
    this.rootLayout = rootLayout;
    this.monitorPPM = monitorPPM;
  }
}
