/*
 * Exposes typed references to the views of an upload form (file-name field and label, progress
 * bar, status text, message area, title, report name label and upload button) plus the binding of
 * an included cell. All values are fixed by the protected constructor, which a subclass calls with
 * views and the nested binding it has already resolved.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class FtpUploadBinding extends ViewDataBinding {

    @NonNull
    public final EditText fileNameField;

    @NonNull
    public final TextView fileNameLabel;

    @NonNull
    public final ProgressBar ftpProgressBar;

    @NonNull
    public final LinearLayout ftpRootLayout;

    @NonNull
    public final TextView ftpStatusText;

    @Nullable
    public final AbstractShareCellBinding includedCell;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final LinearLayout messageView;

    @NonNull
    public final TextView notificationTitle;

    @NonNull
    public final Button uploadButton;

    @NonNull
    public final TextView reportNameLabel;

    /**
     * Parameter order differs from field order: ftpRootLayout comes first and reportNameLabel
     * precedes uploadButton. Subclasses must follow this signature, and since several TextView
     * arguments are adjacent, a swap between them would still compile.
     */
    protected FtpUploadBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout ftpRootLayout
            , EditText fileNameField
            , TextView fileNameLabel
            , ProgressBar ftpProgressBar
            , TextView ftpStatusText
            , AbstractShareCellBinding includedCell
            , RelativeLayout contentLayout
            , LinearLayout messageView
            , TextView notificationTitle
            , TextView reportNameLabel
            , Button uploadButton
    ) {
        // super runs first; _localFieldCount sizes the observed-field table, which
        // FtpUploadBindingImpl sets to 1 for the included binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.ftpRootLayout = ftpRootLayout;
        this.fileNameField = fileNameField;
        this.fileNameLabel = fileNameLabel;
        this.ftpProgressBar = ftpProgressBar;
        this.ftpStatusText = ftpStatusText;
        this.includedCell = includedCell;
        this.contentLayout = contentLayout;
        this.messageView = messageView;
        this.notificationTitle = notificationTitle;
        this.reportNameLabel = reportNameLabel;
        this.uploadButton = uploadButton;
    }

}
