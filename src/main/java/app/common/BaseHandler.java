package app.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the looper it is given.
 */
public class BaseHandler extends Handler {
    public BaseHandler(Looper looper) {
        // Messages run on the given looper's thread, not necessarily the creating one.
        super(looper);
    }
}
