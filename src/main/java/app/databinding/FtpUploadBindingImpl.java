/*
 * Builds an FtpUploadBinding from an inflated tree that includes a nested cell layout, and keeps
 * this binding's rebind state in step with the nested binding. Static tables tell mapBindings
 * which slot receives each view id and that slot 1 holds the binding of the included layout. The
 * private constructor casts the 11 slots into the base-class arguments. invalidateAll and
 * executeBindings also act on the included binding, hasPendingBindings checks it as well, and
 * onFieldChange marks this binding dirty when the nested one reports a change.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.BR;
import com.tormemex.reportit.R;

public class FtpUploadBindingImpl extends FtpUploadBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // pending-binding bits; all set until the first invalidateAll()
    private long mDirtyFlags = -1L;

    public FtpUploadBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 matches the IncludedLayouts size and covers slots 0 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FtpUploadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, which onFieldChange handles as localFieldId 0.
        // Slot 0 is the root LinearLayout and slot 1 the included binding; for example,
        // bindings[1] becomes includedCell.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[0]
                , (EditText) bindings[5]
                , (TextView) bindings[4]
                , (ProgressBar) bindings[8]
                , (TextView) bindings[10]
                , (AbstractShareCellBinding) bindings[1]
                , (RelativeLayout) bindings[6]
                , (LinearLayout) bindings[9]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (Button) bindings[7]
        );
        // Here the root is also a public base-class field, so its tag is cleared through
        // ftpRootLayout rather than a private copy.
        this.ftpRootLayout.setTag(null);
        // Links the included binding to this one so its rebind requests go through this binding.
        // It must follow super, which is what stores includedCell.
        this.setContainedBinding(includedCell);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work right after clearing this binding's flag, so
        // one pass updates both.
        ViewDataBinding.executeBindingsOn(this.includedCell);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as this binding's own, so a caller waiting for
        // the whole tree to settle sees both.
        if (includedCell.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 0x2, which is separate from the 0x1 bit that onFieldChange sets for the
            // included binding; executeBindings clears both at once.
            mDirtyFlags = 2;
        }
        // Invalidating the nested binding before requestRebind makes the coming pass refresh it
        // too.
        includedCell.invalidateAll();
        requestRebind();
    }

    static {
        // Sized 11 to match mapBindings. setIncludes(0, ...) says the include sits in the root
        // (slot 0), and its binding is stored in slot 1 using the named layout resource.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0,
                new String[]{"cell_with_title_label_and_selector"},
                new int[]{1},
                new int[]{R.layout.cell_with_title_label_and_selector});
        sViewsWithIds = new SparseIntArray();
        // Plain views fill slots 2 to 10, after the root and the include.
        sViewsWithIds.put(R.id.notification_title, 2);
        sViewsWithIds.put(R.id.reportName, 3);
        sViewsWithIds.put(R.id.fileNameLabel, 4);
        sViewsWithIds.put(R.id.fileNameField, 5);
        sViewsWithIds.put(R.id.layout, 6);
        sViewsWithIds.put(R.id.uploadButton, 7);
        sViewsWithIds.put(R.id.ftpProgressBar, 8);
        sViewsWithIds.put(R.id.message, 9);
        sViewsWithIds.put(R.id.ftpStatusText, 10);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the included binding; a change to it marks this binding dirty.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                // ORs instead of assigning, so a 0x2 still pending from invalidateAll is kept;
                // from 0x2 the flags become 0x3.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id returns false.
        return false;
    }
}
