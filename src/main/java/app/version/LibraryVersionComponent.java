/*
 * Publishes a user-agent string built from every LibraryInfo registered as a component, plus any
 * versions held by the shared registry. The component part is built once, at construction. The
 * registry part is read again on each getUserAgent call.
 */
package app.version;

import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent implements UserAgentPublisher {
  private final String userAgent;
  
  private final LibraryVersionRegistry versionRegistry;
  
  public static Component<UserAgentPublisher> getComponent() {
    return Component.builder(UserAgentPublisher.class)
      .add(Dependency.setOf(LibraryInfo.class))
      .factory(LibraryVersionComponent::create)
      .build();
  }
  
  LibraryVersionComponent(Set<LibraryInfo> libraries, LibraryVersionRegistry versionRegistry) {
    this.userAgent = buildUserAgent(libraries);
    this.versionRegistry = versionRegistry;
  }
  
  private static UserAgentPublisher create(ComponentContainer container) {
    Set<LibraryInfo> set = container.setOf(LibraryInfo.class);
    LibraryVersionRegistry registry = LibraryVersionRegistry.getInstance();
    return new LibraryVersionComponent(set, registry);
  }
  
  // joins the libraries as "name/version" separated by spaces
  private static String buildUserAgent(Set<LibraryInfo> libraries) {
    StringBuilder b = new StringBuilder();
    // For libraries a/1 and b/2 this yields "a/1 b/2". The order follows the set's iterator, and
    // an empty set gives "".
    for (Iterator<LibraryInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryInfo info = iterator.next();
      b.append(info.getLibraryName())
        .append('/')
        .append(info.getVersion());
      if (iterator.hasNext())
        b.append(' '); 
    } 
    return b.toString();
  }
  
  @Override
  public String getUserAgent() {
    // With registry versions present, a space and their own list are appended, so an empty
    // component part gives a leading space, as in " c/3".
    if (this.versionRegistry.getRegisteredVersions().isEmpty())
      return this.userAgent; 
    return this.userAgent + ' ' + buildUserAgent(this.versionRegistry.getRegisteredVersions());
  }
}
