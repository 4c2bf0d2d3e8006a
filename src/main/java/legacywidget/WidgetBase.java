package legacywidget;

/**
 * Base that the deprecated widget alias extends.
 */
public class WidgetBase {
}
