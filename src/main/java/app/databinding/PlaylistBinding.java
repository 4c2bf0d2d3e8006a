/*
 * Binds a playlist layout with a Spinner and a list. mapBindings fills three slots; the Spinner
 * and ListView go to the parent constructor and the root LinearLayout is held privately. With no
 * variables, the dirty flag only tracks whether a pass is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class PlaylistBinding extends AbstractPlaylistBinding  {

    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.playlistSpinner, 1);
        // The list uses the platform id android.R.id.list rather than an app id, yet still maps to
        // slot 2 like any other.
        sViewsWithIds.put(android.R.id.list, 2);
    }
    
    // views

    private final LinearLayout rootLayout;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public PlaylistBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0, the Spinner at 1 and the ListView at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PlaylistBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ListView) bindings[2]
            , (Spinner) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }}

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true until the first executeBindings, since the flag starts at -1.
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
