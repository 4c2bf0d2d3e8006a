/*
 * Deprecated empty subclass that exposes WidgetBase under this package's class name.
 */
package app.compat;

@Deprecated
public class LegacyWidgetAlias extends legacywidget.WidgetBase {
}
