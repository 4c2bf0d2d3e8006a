/*
 * Forward error correction levels, each with an integer code and a string resource id for its
 * label. fromCode turns a stored code back into a level, and toString shows the localized label.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum FecMode {
    OFF(0, StringResources.off), FEC_100_PERCENT(1, StringResources.smartstream_fec_high), FEC_50_PERCENT(2, StringResources.smartstream_fec_medium),
    FEC_33_PERCENT(3, StringResources.smartstream_fec_low), FEC_20_PERCENT(5, StringResources.smartstream_fec_lowest);

    public int code;
    public int labelResId;

    FecMode(int code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    /**
     * Valid codes are 0, 1, 2, 3 and 5. There is no level for 4, so fromCode(4) throws
     * IllegalArgumentException like any other unlisted value, while fromCode(5) returns
     * FEC_20_PERCENT.
     */
    public static FecMode fromCode(int code) {
        FecMode res = OFF;
        switch (code) {
            case 1:
                res = FEC_100_PERCENT;
                break;
            case 2:
                res = FEC_50_PERCENT;
                break;
            case 3:
                res = FEC_33_PERCENT;
                break;
            case 5:
                res = FEC_20_PERCENT;
                break;
            case 0:
                res = OFF;
                break;
            default:
                throw new IllegalArgumentException("Unknown Fec Value " + code);
        }
        return res;
    }

    @Override
    public String toString() {
        // Resolves the label through the application context on every call, so AppContext must
        // hold a running application.
        return AppContext.getApplication().getApplicationContext().getString(labelResId);
    }

}
