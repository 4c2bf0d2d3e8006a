/*
 * Builds a ReportEditBinding from an inflated tree whose root is a ScrollView and tracks whether a
 * rebind is pending. The id table assigns slots 1 to 12. The public constructor has mapBindings
 * fill 13 slots, and the private one casts them into the base-class arguments and keeps slot 0 as
 * the root. With no variables or observed fields, the dirty flag is the only state: invalidateAll
 * sets it and requests a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class ReportEditBindingImpl extends ReportEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is the root; with 12 ids the array needs 13 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nameViewCell, 1);
        sViewsWithIds.put(R.id.time, 2);
        sViewsWithIds.put(R.id.TextView01, 3);
        sViewsWithIds.put(R.id.duration, 4);
        sViewsWithIds.put(R.id.size, 5);
        sViewsWithIds.put(R.id.nameEditCell, 6);
        sViewsWithIds.put(R.id.text1, 7);
        sViewsWithIds.put(R.id.city, 8);
        sViewsWithIds.put(R.id.locationButton, 9);
        sViewsWithIds.put(R.id.description, 10);
        sViewsWithIds.put(R.id.originator, 11);
        sViewsWithIds.put(R.id.reference, 12);
    }
    private final ScrollView rootScrollView;
    // pending-binding bits; all set until the first invalidateAll()
    private long mDirtyFlags = -1L;

    public ReportEditBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 covers slot 0 for the root plus the twelve mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ReportEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields. The order follows the ReportEditBinding constructor, not the slots:
        // for example, R.id.city maps to slot 8, cast here as the second view argument, an
        // EditText.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (EditText) bindings[8]
                , (EditText) bindings[10]
                , (TextView) bindings[4]
                , (ImageButton) bindings[9]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[1]
                , (EditText) bindings[11]
                , (EditText) bindings[12]
                , (TextView) bindings[5]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
        );
        // Slot 0 is the root view, a ScrollView in this layout, so the cast would fail if the root
        // type changed.
        this.rootScrollView = (ScrollView) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.rootScrollView.setTag(null);
        this.setRootTag(root);
        // Runs last, after all fields are set.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No variables are bound, so this only clears the pending state.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set under the lock shared with executeBindings and hasPendingBindings, then a rebind
            // is requested.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so every change is ignored.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }
}
