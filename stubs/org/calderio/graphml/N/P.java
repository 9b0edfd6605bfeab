// Stand-in for the missing graph library: version information of the library, written from its
// callers.
package org.calderio.graphml.N;

public final class P {
  private P() {
  }

  /** Version of the graph library. */
  public static String a() {
    String version = P.class.getPackage() != null ? P.class.getPackage().getImplementationVersion() : null;
    return version != null ? version : "unknown";
  }
}
