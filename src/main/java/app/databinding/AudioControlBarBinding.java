/*
 * Binds the audio control bar layout, which has no variables or observable fields. The public
 * constructor collects the views through ViewDataBinding.mapBindings, and the private one casts
 * them into the parent's fields. The dirty flag tells the framework whether a binding pass is
 * still due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class AudioControlBarBinding extends AbstractAudioControlBarBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is taken by the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.playbackProgressBar, 1);
        sViewsWithIds.put(R.id.previousTrackButton, 2);
        sViewsWithIds.put(R.id.playPauseButton, 3);
        sViewsWithIds.put(R.id.nextTrackButton, 4);
    }

    // dirty flag
    private  long mDirtyFlags = -1L;

    public AudioControlBarBinding(DataBindingComponent bindingComponent, View root) {
        // Fills an array of 5 slots: the root at 0 and each id in sViewsWithIds at its mapped
        // index, for example playPauseButton at 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AudioControlBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[3]
            , (ProgressBar) bindings[1]
            , (ImageButton) bindings[2]
            );
        // Clears the tag that mapBindings used to find the root, and setRootTag then tags the root
        // with this binding; invalidateAll requests the first pass.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Clears the dirty bits under the same lock that hasPendingBindings and invalidateAll use.
        synchronized(this) {
            mDirtyFlags = 0;
        }}

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }}

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
