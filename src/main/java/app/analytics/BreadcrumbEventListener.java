/*
 * Callback that receives an analytics event name with its parameter bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface BreadcrumbEventListener {
    void onEvent(String name, Bundle params);
}
