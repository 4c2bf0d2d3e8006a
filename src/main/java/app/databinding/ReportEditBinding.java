/*
 * Holds final, typed references to the views of a report details form. These are editable city,
 * description, originator and reference fields, non-editable duration, size and time texts, a
 * location button, two name cells and two further text views. A subclass resolves the views and
 * passes them to the protected constructor, which forwards the base arguments and stores each view
 * once. The class has no other state.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class ReportEditBinding extends ViewDataBinding {

    @NonNull
    public final TextView TextView01;

    @NonNull
    public final EditText city;

    @NonNull
    public final EditText description;

    @NonNull
    public final TextView duration;

    @NonNull
    public final ImageButton locationButton;

    @NonNull
    public final LinearLayout nameEditCell;

    @NonNull
    public final LinearLayout nameViewCell;

    @NonNull
    public final EditText originator;

    @NonNull
    public final EditText reference;

    @NonNull
    public final TextView size;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView time;

    /**
     * Parameters and fields share one order, alphabetical with TextView01 first. Because five
     * TextView and four EditText parameters are spread through the list, a misplaced argument
     * still compiles.
     */
    protected ReportEditBinding(
            Object _bindingComponent
            , View _root
            , int _localFieldCount
            , TextView TextView01
            , EditText city
            , EditText description
            , TextView duration
            , ImageButton locationButton
            , LinearLayout nameEditCell
            , LinearLayout nameViewCell
            , EditText originator
            , EditText reference
            , TextView size
            , TextView text1
            , TextView time
    ) {
        // super runs first; ReportEditBindingImpl passes a field count of 0 since nothing is
        // observed.
        super(_bindingComponent, _root, _localFieldCount);
        this.TextView01 = TextView01;
        this.city = city;
        this.description = description;
        this.duration = duration;
        this.locationButton = locationButton;
        this.nameEditCell = nameEditCell;
        this.nameViewCell = nameViewCell;
        this.originator = originator;
        this.reference = reference;
        this.size = size;
        this.text1 = text1;
        this.time = time;
    }

}
