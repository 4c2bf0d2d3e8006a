/*
 * Declares typed references to a credentials form's error text view and username and password
 * inputs. A concrete subclass fills them from an inflated view tree. Each field is final and is
 * set once in the constructor, after ViewDataBinding receives the binding component, root and
 * observed-field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CredentialsBaseBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView errorDescription;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText password;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText username;

    /**
     * Parameter order decides which array slot a subclass passes for each field. Swapping the two
     * same-typed inputs would still compile but bind the wrong view.
     */
    protected CredentialsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView errorDescription
        , com.google.android.material.textfield.TextInputEditText password
        , com.google.android.material.textfield.TextInputEditText username
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorDescription = errorDescription;
        this.password = password;
        this.username = username;
    }

}
