/*
 * Deprecated empty subclass that exposes CompatBase under this package's class name.
 */
package app.compat;

@Deprecated
public class LegacyCompatAlias extends legacycompat.CompatBase {
}
