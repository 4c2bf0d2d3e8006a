/*
 * Builds a ReportListItemBinding from an inflated row and tracks whether a rebind is pending. The
 * id table assigns slots 1 to 13. The public constructor has mapBindings fill 14 slots, and the
 * private one casts them into the base-class arguments and keeps slot 0 as the root LinearLayout.
 * With no variables or observed fields, the dirty flag is the only state: invalidateAll sets it
 * and requests a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

public class ReportListItemBindingImpl extends ReportListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is the root; 13 ids need 14 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nameViewCell, 1);
        // R.id.TextView01 lands in slot 2, which is passed as the first view argument, so it
        // becomes textIdLabel.
        sViewsWithIds.put(R.id.TextView01, 2);
        sViewsWithIds.put(R.id.fixedReportName, 3);
        sViewsWithIds.put(R.id.nameEditCell, 4);
        sViewsWithIds.put(R.id.text1, 5);
        sViewsWithIds.put(R.id.reportName, 6);
        sViewsWithIds.put(R.id.check, 7);
        sViewsWithIds.put(R.id.details, 8);
        sViewsWithIds.put(R.id.playlist, 9);
        sViewsWithIds.put(R.id.play, 10);
        sViewsWithIds.put(R.id.icon, 11);
        sViewsWithIds.put(R.id.export, 12);
        sViewsWithIds.put(R.id.share, 13);
    }
    private final LinearLayout rootLayout;
    // pending-binding bits; all set until the first invalidateAll()
    private long mDirtyFlags = -1L;

    public ReportListItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 covers slot 0 for the root plus the thirteen mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ReportListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields. The order follows the ReportListItemBinding constructor: for example,
        // R.id.share in slot 13 is the twelfth view argument.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (CheckBox) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[3]
                , (ImageView) bindings[11]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[9]
                , (EditText) bindings[6]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[5]
        );
        // Slot 0 is the root view, a LinearLayout here, so the cast depends on the row's root
        // type.
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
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
