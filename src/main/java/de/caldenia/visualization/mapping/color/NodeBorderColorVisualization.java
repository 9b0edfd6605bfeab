/*
 * Colors node borders by setting the line color on each node's realizer in the network's 2D graph.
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
 * Node border-color visualization.
 * 
 */
public class NodeBorderColorVisualization extends ColorVisualization<Node>
    implements
      NodeVisualization {

  /**
   * Default constructor.
   */
  public NodeBorderColorVisualization() {
    super("Property.NodeBorderColor");
  }

  @Override
  protected void setColor(Node i, Color c) {
    // The line color is the outline, so the fill stays untouched.
    network.getGraph2D().getRealizer(i).setLineColor(c);
  }

  @Override
  protected DataMap createMap() {
    return network.getGraph2D().createNodeMap();
  }

  @Override
  protected void disposeMap(DataMap map) {
    // The cast holds because createMap always builds a node map on the same graph.
    network.getGraph2D().disposeNodeMap((NodeMap) map);
  }

  @Override
  public String getName() {
    return "Node Border Color";
  }
}
