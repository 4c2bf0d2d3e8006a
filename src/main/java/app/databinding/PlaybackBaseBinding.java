/*
 * Holds final references to a playback layout's RelativeLayout root, a title text, and paired
 * start and end buttons and time texts. Two subclasses fill it from the same five IDs, so code
 * taking a PlaybackBaseBinding works with either layout.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PlaybackBaseBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.widget.Button endButton;
    @NonNull
    public final android.widget.TextView endTime;
    @NonNull
    public final android.widget.TextView livePlaybackTitle;
    @NonNull
    public final android.widget.Button startButton;
    @NonNull
    public final android.widget.TextView startTime;

    /**
     * After rootLayout the parameters run alphabetically. Subclasses pass array slots in this
     * order, not in slot order.
     */
    protected PlaybackBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.RelativeLayout rootLayout
        , android.widget.Button endButton
        , android.widget.TextView endTime
        , android.widget.TextView livePlaybackTitle
        , android.widget.Button startButton
        , android.widget.TextView startTime
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.endButton = endButton;
        this.endTime = endTime;
        this.livePlaybackTitle = livePlaybackTitle;
        this.startButton = startButton;
        this.startTime = startTime;
    }

}
