package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.EdgeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.b;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;

/**
 * Edge color visualization.
 * 
 */
public class EdgeColorVisualization extends ColorVisualization<d>
    implements
      EdgeVisualization {

  /**
   * Default constructor.
   */
  public EdgeColorVisualization() {
    super("Property.EdgeColor");
  }

  @Override
  protected void setColor(d i, Color c) {
    // Recolors the whole edge line through its realizer.
    network.getGraph2D().getRealizer(i).setLineColor(c);
  }

  @Override
  protected b createMap() {
    // The map comes from the same Graph2D that disposeMap releases it to.
    return network.getGraph2D().createEdgeMap();
  }

  @Override
  protected void disposeMap(b map) {
    // Releases a map obtained from createMap.
    network.getGraph2D().disposeEdgeMap((g) map);
  }

  @Override
  public String getName() {
    return "Edge Color";
  }
}
