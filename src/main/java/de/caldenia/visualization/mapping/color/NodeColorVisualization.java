/*
 * Colors node bodies by setting the fill color on each node's realizer in the network's 2D graph.
 * It supplies the base class with node maps that are created on that graph and disposed on it
 * again.
 */
package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Node color visualization.
 * 
 */
public class NodeColorVisualization extends ColorVisualization<Node>
    implements
      NodeVisualization {

  /**
   * Default constructor.
   */
  public NodeColorVisualization() {
    super("Property.NodeColor");
  }

  @Override
  protected void setColor(Node i, Color c) {
    network.getGraph2D().getRealizer(i).setFillColor(c);
    // Clears the second fill color, leaving c as the only fill color this method sets.
    network.getGraph2D().getRealizer(i).setFillColor2(null);
  }

  @Override
  protected DataMap createMap() {
    return network.getGraph2D().createNodeMap();
  }

  @Override
  protected void disposeMap(DataMap map) {
    network.getGraph2D().disposeNodeMap((NodeMap) map);
  }

  @Override
  public String getName() {
    return "Node Color";
  }
}
