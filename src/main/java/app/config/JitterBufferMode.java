/*
 * Receive jitter buffer modes: one fixed mode with code -1 and five automatic modes with codes 0
 * to 4, named from least delay to least loss. Each mode carries a string resource id for its
 * label, which toString resolves.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum JitterBufferMode {
    FIXED_JITTER(-1, StringResources.rx_fixed_jb_value),
    AUTO_JITTER_LEAST_DELAY(0, StringResources.rx_auto_jb_val_0),
    AUTO_JITTER_LESS_DELAY(1, StringResources.rx_auto_jb_val_1),
    AUTO_JITTER_MIDPOINT(2, StringResources.rx_auto_jb_val_2),
    AUTO_JITTER_LESS_LOSS(3, StringResources.rx_auto_jb_val_3),
    AUTO_JITTER_LEAST_LOSS(4, StringResources.rx_auto_jb_val_4);

    public final int code;
    public final int labelResId;

    JitterBufferMode(int code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    /**
     * Maps -1 to FIXED_JITTER and 0 to 4 to the automatic modes in code order, so 2 gives
     * AUTO_JITTER_MIDPOINT. Any other code throws IllegalArgumentException, and the initial
     * FIXED_JITTER value is replaced on every other path.
     */
    public static JitterBufferMode fromCode(int code) {
        JitterBufferMode res = FIXED_JITTER;
        switch (code) {
            case -1:
                res = FIXED_JITTER;
                break;
            case 0:
                res = AUTO_JITTER_LEAST_DELAY;
                break;
            case 1:
                res = AUTO_JITTER_LESS_DELAY;
                break;
            case 2:
                res = AUTO_JITTER_MIDPOINT;
                break;
            case 3:
                res = AUTO_JITTER_LESS_LOSS;
                break;
            case 4:
                res = AUTO_JITTER_LEAST_LOSS;
                break;
            default:
                throw new IllegalArgumentException("Unknown Jitter Buffer Type Code " + code);

        }
        return res;
    }

    @Override
    public String toString() {
        // Looks up the localized label on every call, so AppContext must hold the running
        // application.
        return AppContext.getApplication().getApplicationContext().getString(labelResId);
    }
}
