/*
 * Binds the playback screen and the audio control bar included inside it. One mapBindings call
 * over seven slots yields the parent's views and the nested control bar binding, which is
 * registered as a contained binding. invalidateAll, hasPendingBindings and executeBindings each
 * handle this binding's own dirty flag and then forward to it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;
import com.tormemex.reportit.util.ViewPagerFixed;

public class PlaybackBinding extends AbstractPlaybackBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // Marks the view in slot 1, contentLayout, as holding an include of audio_control_bar;
        // mapBindings creates its binding and puts it in slot 2.
        sIncludes.setIncludes(1, new String[] {"audio_control_bar"}, new int[] {2}, new int[] {R.layout.audio_control_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notification_title, 3);
        sViewsWithIds.put(R.id.showPlaylistButton, 4);
        sViewsWithIds.put(R.id.nowPlayingButton, 5);
        sViewsWithIds.put(R.id.playbackPager, 6);
    }
    
    // views

    private final LinearLayout rootLayout;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public PlaybackBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlaybackBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for the included binding, the one
        // onFieldChange checks.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[1]
            , (AbstractAudioControlBarBinding) bindings[2]
            , (TextView) bindings[3]
            , (Button) bindings[5]
            , (ViewPagerFixed) bindings[6]
            , (Button) bindings[4]
            );
        this.contentLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        // Makes the included binding route its rebind requests through this one, so both run in a
        // single pass.
        setContainedBinding(this.audioControlBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work as part of this pass instead of on its own
        // schedule.
        ViewDataBinding.executeBindingsOn(this.audioControlBar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (audioControlBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 stands for a full rebind, and onFieldChange adds 0x1. A full invalidate
            // followed by an include change gives 3, and executeBindings resets it to 0.
            mDirtyFlags = 2;
        }
        audioControlBar.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the included binding; a change to it marks this binding dirty.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
