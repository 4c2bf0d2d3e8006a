/*
 * Holds typed references to a playlist layout's ListView and Spinner as public final fields. The
 * constructor stores them after ViewDataBinding is set up with the binding component, root and
 * local field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractPlaylistBinding extends ViewDataBinding {
  public final ListView playlistList;

  public final Spinner playlistSpinner;

  protected AbstractPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView playlistList, Spinner playlistSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playlistList = playlistList;
    this.playlistSpinner = playlistSpinner;
  }
}
