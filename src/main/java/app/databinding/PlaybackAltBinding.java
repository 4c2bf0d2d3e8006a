/*
 * Binds a RelativeLayout root with a title, start and end buttons, and start and end time texts,
 * mapped to slots 1–5 with the root at slot 0. The constructor reorders the slots into
 * PlaybackBaseBinding's parameter order, which also takes the root as rootLayout. It then tags
 * root and schedules one pass. PlaybackBinding2 uses the same IDs, slots and wiring.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class PlaybackAltBinding extends PlaybackBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.livePlaybackTitle, 1);
        viewsWithIds.put(R.id.startButton, 2);
        viewsWithIds.put(R.id.endButton, 3);
        viewsWithIds.put(R.id.startTime, 4);
        viewsWithIds.put(R.id.endTime, 5);
    }
    private long dirtyFlags = -1L;

    public PlaybackAltBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 entries: the root plus slots 1–5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private PlaybackAltBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, endButton is slot 3 and endTime is slot 5, matching the base's second and
        // third parameters; startButton, slot 2, is passed fifth.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // rootLayout is the base field just set from bindings[0], so clearing its marker tag must
        // come after the super call that assigns it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        default:
            return false;
        }
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId)
        {
            default:
            {
                variableSet = false;
            }
            break;
        }
        return variableSet;
    }
}
