/*
 * Holds fixed integer identifiers, one for each named style, as compile-time constants. Java
 * inlines these values into the classes that read them, so any change requires recompiling those
 * classes.
 */
package app.resources;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2131952074;
    public static final int TextAppearance_Compat_Notification_Info = 2131952075;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131952077;
    public static final int TextAppearance_Compat_Notification_Time = 2131952080;
    public static final int TextAppearance_Compat_Notification_Title = 2131952082;
    public static final int Widget_Compat_NotificationActionContainer = 2131952431;
    public static final int Widget_Compat_NotificationActionText = 2131952432;
    public static final int Widget_Support_CoordinatorLayout = 2131952716;
}
