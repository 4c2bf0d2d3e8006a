/*
 * Network route choices, each with a string resource id and a fixed name that fromName matches
 * against configuration text. toString gives the localized label.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

import java.util.EnumSet;
import java.util.Iterator;

public enum ViaMode {
    VIA_ANY(StringResources.via_any, "VIA_ANY"), VIA_WIFI_ONLY(StringResources.via_wifi_only, "VIA_WIFI_ONLY"),
    VIA_CELLULAR_ONLY(StringResources.via_cellular_only, "VIA_CELLULAR_ONLY"), VIA_CODEC_SETTING(StringResources.via_codec_setting, "VIA_CODEC_SETTING"),
    VIA_CODEC_PLUS_SETTING(StringResources.via_codec_plus_setting, "VIA_CODEC_PLUS_SETTING");

    private final int resId;
    private final String name;
    private final String displayName;

    ViaMode(int resId, String name) {
        this.resId = resId;
        this.name = name;
        // Resolved once when the enum class loads, so AppContext must be able to supply strings
        // before ViaMode is first used.
        this.displayName = AppContext.getStringResource(resId);
    }

    /**
     * Walks the constants and stops at the first whose name equals the argument exactly. No match,
     * or a null argument, returns null rather than throwing.
     */
    public static ViaMode fromName(String name) {
        ViaMode res = null;
        Iterator<ViaMode> valuesIter = EnumSet.allOf(ViaMode.class).iterator();
        while (res == null && valuesIter.hasNext()) {
            ViaMode mode = valuesIter.next();
            if (mode.name.equals(name))
                res = mode;
        }
        return res;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return AppContext.getStringResource(resId);
    }

}
