/*
 * Holds typed references to the views of an audio control bar: a root LinearLayout, three
 * ImageButtons and a ProgressBar. They are exposed as public final fields for callers to use
 * directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractAudioControlBarBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  public final ImageButton nextTrackButton;

  public final ImageButton playPauseButton;

  public final ProgressBar playbackProgressBar;

  public final ImageButton previousTrackButton;

  /**
   * Hands the binding component, root view and local field count to ViewDataBinding, then stores
   * each view. A subclass must pass the views in this parameter order.
   */
  protected AbstractAudioControlBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, ImageButton nextTrackButton, ImageButton playPauseButton,
      ProgressBar playbackProgressBar, ImageButton previousTrackButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.nextTrackButton = nextTrackButton;
    this.playPauseButton = playPauseButton;
    this.playbackProgressBar = playbackProgressBar;
    this.previousTrackButton = previousTrackButton;
  }
}
