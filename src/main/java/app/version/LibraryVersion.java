/*
 * Immutable name-and-version pair used as a LibraryInfo value; both fields must be non-null.
 */
package app.version;

import javax.annotation.Nonnull;

final class LibraryVersion extends LibraryInfo {
  private final String libraryName;
  
  private final String version;
  
  LibraryVersion(String libraryName, String version) {
    if (libraryName == null)
      throw new NullPointerException("Null libraryName"); 
    this.libraryName = libraryName;
    if (version == null)
      throw new NullPointerException("Null version"); 
    this.version = version;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true; 
    // Equality holds against any LibraryInfo with the same name and version, not only against this
    // class.
    if (o instanceof LibraryInfo) {
      LibraryInfo that = (LibraryInfo)o;
      return (this.libraryName.equals(that.getLibraryName()) && this.version
        .equals(that.getVersion()));
    } 
    return false;
  }
  
  @Override
  public int hashCode() {
    // Mixes the two field hashes with the multiplier 1000003, so equal name and version give equal
    // hashes, matching equals.
    int h = 1;
    h *= 1000003;
    h ^= this.libraryName.hashCode();
    h *= 1000003;
    h ^= this.version.hashCode();
    return h;
  }
  
  @Override
  @Nonnull
  public String getLibraryName() {
    return this.libraryName;
  }
  
  @Override
  @Nonnull
  public String getVersion() {
    return this.version;
  }
  
  @Override
  public String toString() {
    return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
  }
}
