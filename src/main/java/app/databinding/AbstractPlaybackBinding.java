/*
 * Holds typed references to the playback screen's views, including a nested
 * AbstractAudioControlBarBinding for an included control bar. Callers reach both this layout's
 * views and the included layout's views through one object.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.util.ViewPagerFixed;

public abstract class AbstractPlaybackBinding extends ViewDataBinding {
  public final LinearLayout contentLayout;

  /**
   * This is a binding object rather than a View; its own fields give the control bar's buttons and
   * progress bar.
   */
  public final AbstractAudioControlBarBinding audioControlBar;

  public final TextView notificationTitle;

  public final Button nowPlayingButton;

  public final ViewPagerFixed playbackPager;

  public final Button showPlaylistButton;

  /**
   * Stores each reference after calling the ViewDataBinding constructor; the order of the view
   * arguments fixes which field gets which view.
   */
  protected AbstractPlaybackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, AbstractAudioControlBarBinding audioControlBar,
      TextView notificationTitle, Button nowPlayingButton, ViewPagerFixed playbackPager,
      Button showPlaylistButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.audioControlBar = audioControlBar;
    this.notificationTitle = notificationTitle;
    this.nowPlayingButton = nowPlayingButton;
    this.playbackPager = playbackPager;
    this.showPlaylistButton = showPlaylistButton;
  }
}
