package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;

/**
 * Binding for the play-report layout: the horizontal playback cell (name, meter, gain) and the
 * playback controls, both included in the root.
 */
public class PlayReportFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        // Three slots: the root, the playback cell (1) and the controls (2).
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0,
                new String[] {"playback_cell_horizontal", "live_playback_controls"},
                new int[] {1, 2},
                new int[] {R.layout.playback_cell_horizontal, R.layout.live_playback_controls});
    }

    @NonNull
    public final AbstractGainSliderBinding playbackCell;
    @NonNull
    public final PlaybackBaseBinding playbackControls;
    @NonNull
    private final LinearLayout rootLayout;

    private long mDirtyFlags = -1L;

    public PlayReportFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No views are looked up by id (null); only the two includes are mapped.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, null));
    }

    private PlayReportFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: the included bindings, watched as fields 0 and 1.
        super(bindingComponent, root, 2);
        this.playbackCell = (AbstractGainSliderBinding) bindings[1];
        this.playbackControls = (PlaybackBaseBinding) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(this.playbackCell);
        setContainedBinding(this.playbackControls);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is the bit past the two field bits (0x1 and 0x2) and marks a full rebind.
            mDirtyFlags = 4;
        }
        playbackCell.invalidateAll();
        playbackControls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending here.
        return playbackCell.hasPendingBindings() || playbackControls.hasPendingBindings();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before binding, so a change made while binding sets the flags again.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(playbackCell);
        ViewDataBinding.executeBindingsOn(playbackControls);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Fields 0 and 1 are the two included bindings; a change to either marks this one dirty.
        if (localFieldId <= 1 && fieldId == BR._all) {
            synchronized (this) {
                // Field 0 sets 0x1 and field 1 sets 0x2.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }
}
