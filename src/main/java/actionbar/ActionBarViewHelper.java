package actionbar;

import android.view.View;

/**
 * Holds the custom view of the main screen's action bar (the app's icon and name).
 */
public class ActionBarViewHelper {
    /**
     * Keeps the given view as passed; null is not checked.
     */
    private final View view;

    public ActionBarViewHelper(View view) {
        this.view = view;
    }
}
