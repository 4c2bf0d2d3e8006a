package app.version;

import kotlin.KotlinVersion;

public final class VersionInfo {
  /**
   * Returns null instead of throwing when the runtime version class cannot be loaded, so callers
   * must handle null.
   */
  public static String getSdkVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      // the runtime class is not available
      return null;
    } 
  }
}
