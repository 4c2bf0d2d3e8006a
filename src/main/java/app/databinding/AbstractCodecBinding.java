/*
 * Holds typed references to the views of a codec row as public final fields: a TextView for the
 * name, an ImageButton, the ConstraintLayout that contains them and two Guidelines.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCodecBinding extends ViewDataBinding {
  public final TextView codecName;

  public final ConstraintLayout constraintLayout;

  public final ImageButton codecSelectButton;

  public final Guideline leftGuideline;

  public final Guideline rightGuideline;

  /**
   * Passes the first three arguments to ViewDataBinding and stores each view. Two Guidelines share
   * a type, so swapped arguments would silently swap the left and right fields.
   */
  protected AbstractCodecBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView codecName, ConstraintLayout constraintLayout, ImageButton codecSelectButton,
      Guideline leftGuideline, Guideline rightGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codecName = codecName;
    this.constraintLayout = constraintLayout;
    this.codecSelectButton = codecSelectButton;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }
}
