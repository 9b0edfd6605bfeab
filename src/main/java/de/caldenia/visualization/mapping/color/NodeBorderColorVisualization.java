package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.b;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

/**
 * Node border-color visualization.
 * 
 */
public class NodeBorderColorVisualization extends ColorVisualization<p>
    implements
      NodeVisualization {

  /**
   * Default constructor.
   */
  public NodeBorderColorVisualization() {
    super("Property.NodeBorderColor");
  }

  @Override
  protected void setColor(p i, Color c) {
    // The realizer's line color is the node border; the fill is left as it is.
    network.getGraph2D().getRealizer(i).setLineColor(c);
  }

  @Override
  protected b createMap() {
    // The map comes from the same Graph2D that disposeMap releases it to.
    return network.getGraph2D().createNodeMap();
  }

  @Override
  protected void disposeMap(b map) {
    // Releases a map obtained from createMap.
    network.getGraph2D().disposeNodeMap((s) map);
  }

  @Override
  public String getName() {
    return "Node Border Color";
  }
}
