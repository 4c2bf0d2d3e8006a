package app.version;

import app.runtime.RuntimeVersion;

public final class VersionInfo {
  /**
   * Returns null instead of throwing when the runtime version class cannot be loaded, so callers
   * must handle null.
   */
  public static String getSdkVersion() {
    try {
      return RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      // the runtime class is not available
      return null;
    } 
  }
}
