/*
 * Holds final, typed references to the views of one report list row: a check box, an icon, an
 * editable report name and a fixed name label, two name cells, several LinearLayout action areas
 * and two text views. The protected constructor is called by a subclass with views it has already
 * resolved. It forwards the base arguments to ViewDataBinding and stores each view once.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class ReportListItemBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox check;

    @NonNull
    public final LinearLayout details;

    @NonNull
    public final LinearLayout export;

    @NonNull
    public final TextView fixedReportName;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout nameEditCell;

    @NonNull
    public final LinearLayout nameViewCell;

    @NonNull
    public final LinearLayout play;

    @NonNull
    public final LinearLayout playlist;

    @NonNull
    public final EditText reportName;

    @NonNull
    public final LinearLayout share;

    @NonNull
    public final TextView text1;

    /**
     * Declared last but taken as the first view parameter, so a subclass passes it before check.
     */
    @NonNull
    public final TextView textIdLabel;

    /**
     * Apart from textIdLabel leading, parameters follow field order. Seven of them are
     * LinearLayout, so a swap among them compiles and only shows up as a wrong view.
     */
    protected ReportListItemBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , TextView textIdLabel
            , CheckBox check
            , LinearLayout details
            , LinearLayout export
            , TextView fixedReportName
            , ImageView icon
            , LinearLayout nameEditCell
            , LinearLayout nameViewCell
            , LinearLayout play
            , LinearLayout playlist
            , EditText reportName
            , LinearLayout share
            , TextView text1
    ) {
        // super runs first; ReportListItemBindingImpl passes a field count of 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.check = check;
        this.details = details;
        this.export = export;
        this.fixedReportName = fixedReportName;
        this.icon = icon;
        this.nameEditCell = nameEditCell;
        this.nameViewCell = nameViewCell;
        this.play = play;
        this.playlist = playlist;
        this.reportName = reportName;
        this.share = share;
        this.text1 = text1;
        this.textIdLabel = textIdLabel;
    }

}
