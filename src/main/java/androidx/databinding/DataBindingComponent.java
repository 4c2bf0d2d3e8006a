package androidx.databinding;

/**
 * The component DataBindingUtil hands to binders. The app declares no binding adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
