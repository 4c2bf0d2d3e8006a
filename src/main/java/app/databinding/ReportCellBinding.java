/*
 * Binds a report cell that includes the gain bar layout playback_cell_vertical. One mapBindings
 * call over six slots yields the root and time LinearLayouts, three TextViews and the nested gain
 * bar binding. The nested binding is registered as contained, and invalidation, pending checks and
 * binding passes reach it after this binding's own flag is handled.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;

public class ReportCellBinding extends AbstractReportBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The include sits in slot 1, timeLayout, and its binding goes to slot 2, which is why
        // bindings[2] is cast to AbstractGainBarBinding.
        sIncludes.setIncludes(1, new String[] {"playback_cell_vertical"}, new int[] {2}, new int[] {R.layout.playback_cell_vertical});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.reportName, 3);
        sViewsWithIds.put(R.id.playbackPlayed, 4);
        sViewsWithIds.put(R.id.playbackToGo, 5);
    }
    
    // views

    private final LinearLayout rootLayout;
    /**
     * Private because the parent has no field for it; kept so its binding tag can be cleared.
     */
    private final LinearLayout timeLayout;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public ReportCellBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ReportCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The TextViews come from slots 5, 3 and 4 because the parent's parameters are ordered
        // playbackToGo, reportName, playbackPlayed.
        super(bindingComponent, root, 1
            , (AbstractGainBarBinding) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.timeLayout = (LinearLayout) bindings[1];
        timeLayout.setTag(null);
        setContainedBinding(this.playbackCell);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.playbackCell);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the synchronized block, so this binding's lock is not held while the
        // included binding is queried.
        if (playbackCell.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        playbackCell.invalidateAll();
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
