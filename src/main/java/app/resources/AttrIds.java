/*
 * Holds fixed integer identifiers, one for each named attribute, as compile-time constants.
 * Because each field is static final and has a constant initializer, Java copies the value into
 * every class that reads it, so a changed value takes effect only after those classes are
 * recompiled. The class is final and has no instance state; callers reference the fields only
 * through the class name.
 */
package app.resources;

public final class AttrIds {
    public static final int alpha = 2130968624;
    public static final int coordinatorLayoutStyle = 2130968870;
    public static final int font = 2130969052;
    public static final int fontProviderAuthority = 2130969054;
    public static final int fontProviderCerts = 2130969055;
    public static final int fontProviderFetchStrategy = 2130969056;
    public static final int fontProviderFetchTimeout = 2130969057;
    public static final int fontProviderPackage = 2130969058;
    public static final int fontProviderQuery = 2130969059;
    public static final int fontStyle = 2130969061;
    public static final int fontVariationSettings = 2130969062;
    public static final int fontWeight = 2130969063;
    public static final int keylines = 2130969160;
    public static final int layout_anchor = 2130969171;
    public static final int layout_anchorGravity = 2130969172;
    public static final int layout_behavior = 2130969173;
    public static final int layout_dodgeInsetEdges = 2130969222;
    public static final int layout_insetEdge = 2130969232;
    public static final int layout_keyline = 2130969233;
    public static final int statusBarBackground = 2130969577;
    public static final int ttcIndex = 2130969776;
}
