/*
 * Colors edges by setting the line color on each edge's realizer in the network's 2D graph. It
 * supplies the base class with edge maps that are created on that graph and disposed on it again.
 */
package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.EdgeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

/**
 * Edge color visualization.
 * 
 */
public class EdgeColorVisualization extends ColorVisualization<Edge>
    implements
      EdgeVisualization {

  /**
   * Default constructor.
   */
  public EdgeColorVisualization() {
    super("Property.EdgeColor");
  }

  @Override
  protected void setColor(Edge i, Color c) {
    // Only the line color of the realizer changes.
    network.getGraph2D().getRealizer(i).setLineColor(c);
  }

  @Override
  protected DataMap createMap() {
    return network.getGraph2D().createEdgeMap();
  }

  @Override
  protected void disposeMap(DataMap map) {
    // The cast holds because the map came from createMap, which always builds an edge map.
    network.getGraph2D().disposeEdgeMap((EdgeMap) map);
  }

  @Override
  public String getName() {
    return "Edge Color";
  }
}
