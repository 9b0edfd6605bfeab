// Stand-in for the missing graph library: helpers for edge routing on a Graph2D, written from its callers.
package org.calderio.graphml.routing;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;

public final class RoutingUtils {

  private RoutingUtils() {
  }

  /** A provider telling (getBool) whether an edge is selected in the graph at the time of the call. */
  public static DataProvider selectionFor(final Graph2D graph) {
    return new DataProvider() {
      public Object get(Object edge) {
        return Boolean.valueOf(getBool(edge));
      }

      public int getInt(Object edge) {
        return getBool(edge) ? 1 : 0;
      }

      public double getDouble(Object edge) {
        return getInt(edge);
      }

      public boolean getBool(Object edge) {
        return edge instanceof Edge && graph.isSelected((Edge) edge);
      }
    };
  }
}
