package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide set of library versions registered at run time.
 */
public class LibraryVersionRegistry {
  private static final LibraryVersionRegistry instance = new LibraryVersionRegistry();

  private final Set<LibraryInfo> versions = new HashSet<>();

  static LibraryVersionRegistry getInstance() {
    return instance;
  }

  Set<LibraryInfo> getRegisteredVersions() {
    // A copy taken under the set's lock, so callers can iterate while other threads add.
    synchronized (versions) {
      return Collections.unmodifiableSet(new HashSet<>(versions));
    }
  }
}
