// Stand-in for the missing graph library: version information of the library, written from its
// callers.
package org.calderio.graphml.N;

public final class LibraryVersion {
  private LibraryVersion() {
  }

  /** Version of the graph library. */
  public static String getVersion() {
    String version = LibraryVersion.class.getPackage() != null ? LibraryVersion.class.getPackage().getImplementationVersion() : null;
    return version != null ? version : "unknown";
  }
}
