package legacycompat;

/**
 * Base that the deprecated compat alias extends.
 */
public class CompatBase {
}
