/*
 * Builds components that add a LibraryInfo to a set. The entry is either a fixed name and version,
 * or a version computed from the Context once the component's factory runs.
 */
package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryComponents {
  public static Component<?> libraryComponent(final String libraryName, final ContextVersionSupplier<Context> versionSupplier) {
    return Component.intoSetBuilder(LibraryInfo.class)
      .add(Dependency.required(Context.class))
      .factory(container -> createLibraryInfo(libraryName, versionSupplier, container))
      .build();
  }
  
  public static Component<?> constantComponent(String libraryName, String version) {
    // The value is built at once, when the component is created.
    return Component.intoSet(LibraryInfo.create(libraryName, version), LibraryInfo.class);
  }
  
  private static LibraryInfo createLibraryInfo(String libraryName, ContextVersionSupplier versionSupplier, ComponentContainer container) {
    // The Context comes from the container, which is why libraryComponent declares it a required
    // dependency.
    return LibraryInfo.create(libraryName, versionSupplier.getVersion(container.get(Context.class)));
  }
  
  public static interface ContextVersionSupplier<T> {
    String getVersion(T context);
  }
}
