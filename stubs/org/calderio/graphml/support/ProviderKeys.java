// Stand-in for the missing graph library: keys under which the graph keeps data providers,
// written from its callers.
package org.calderio.graphml.support;

public final class ProviderKeys {
  private ProviderKeys() {
  }

  /** Key of the provider giving the point of a node. */
  public static final Object POINT_KEY = "org.calderio.graphml.support.ProviderKeys.POINT_KEY";
  /** Key of the provider giving the rectangle of a node. */
  public static final Object RECT_KEY = "org.calderio.graphml.support.ProviderKeys.RECT_KEY";
}
