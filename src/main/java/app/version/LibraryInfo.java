package app.version;

/**
 * A library's name and version, as they go into the user agent.
 */
public abstract class LibraryInfo {
  /**
   * Package-private factory; the only type it makes is LibraryVersion.
   */
  static LibraryInfo create(String libraryName, String version) {
    return new LibraryVersion(libraryName, version);
  }

  public abstract String getLibraryName();

  public abstract String getVersion();
}
