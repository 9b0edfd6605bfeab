// Stand-in for the missing graph library: told when an orientation stage turns a layout, so that it can turn
// points of its own, written from its callers. A listener is found on the graph under KEY.
package org.calderio.graphml.listener;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PartitionOrientation;

public abstract class OrientationListener {

  /** Data provider key: get(graph-wide, any key) returns the listener. */
  public static final Object KEY = "org.calderio.graphml.listener.OrientationListener.KEY";

  /** The listener registered on the graph under {@link #KEY}; null if there is none. */
  public static OrientationListener find(LayoutGraph graph) {
    DataProvider provider = graph.getDataProvider(KEY);
    if (provider == null) {
      return null;
    }
    Object listener = provider.get(graph);
    return listener instanceof OrientationListener ? (OrientationListener) listener : null;
  }

  /** The stage is about to lay out; the rotator turns points between the two orientations. */
  public abstract void begin(PartitionOrientation stage, PartitionOrientation.PointRotator rotator);

  /** The stage has finished. */
  public abstract void end(PartitionOrientation stage, PartitionOrientation.PointRotator rotator);
}
