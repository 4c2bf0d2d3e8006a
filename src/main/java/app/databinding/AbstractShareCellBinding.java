/*
 * Holds typed references to the views of a share cell: a text, an icon, a disclose ImageButton and
 * an inner LinearLayout. The constructor stores them once and exposes them as public final fields
 * for callers.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractShareCellBinding extends ViewDataBinding {
  public final TextView cellText;

  public final ImageButton discloseButton;

  public final LinearLayout linearLayout1;

  public final ImageView shareTypeIcon;

  protected AbstractShareCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cellText, ImageButton discloseButton, LinearLayout linearLayout1,
      ImageView shareTypeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellText = cellText;
    this.discloseButton = discloseButton;
    this.linearLayout1 = linearLayout1;
    this.shareTypeIcon = shareTypeIcon;
  }
}
