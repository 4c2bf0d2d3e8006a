/*
 * Plain two-value switch between enabled and disabled.
 */
package app.config;

public enum EnableState {
   ENABLED,
   DISABLED
}
