/*
 * Colors node labels by setting the text color of the label on each node realizer. It uses node
 * maps as scratch storage, and each instance can report its own level.
 */
package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Node label color visualization.
 * 
 */
public class NodeLabelColorVisualization extends ColorVisualization<Node>
    implements
      NodeVisualization {

  /**
   * Returned by getLevel; it is "Level.Color" unless the level constructor replaced it.
   */
  private String level;

  /**
   * Default constructor.
   */
  public NodeLabelColorVisualization() {
    super("Property.NodeLabelColor");
    this.level = super.getLevel();
  }

  /**
   * @param level
   *          the level of this color visualization item.
   */
  public NodeLabelColorVisualization(String level) {
    // Running the default constructor first sets the property name before the given level
    // overwrites the default.
    this();
    this.level = level;
  }

  @Override
  public String getLevel() {
    return level;
  }

  @Override
  protected void setColor(Node i, Color c) {
    // Only the label's text color changes; the node fill and border keep theirs.
    network.getGraph2D().getRealizer(i).getLabel().setTextColor(c);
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
    return "Node Label Color";
  }
}
