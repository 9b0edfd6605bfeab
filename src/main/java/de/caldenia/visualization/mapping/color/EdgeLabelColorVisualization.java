/*
 * Colors edge labels by setting the text color of the label on each edge realizer. Unlike the base
 * class, which returns a fixed level, each instance can be given its own level.
 */
package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.EdgeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

/**
 * Edge label color visualization.
 * 
 */
public class EdgeLabelColorVisualization extends ColorVisualization<Edge>
    implements
      EdgeVisualization {

  /**
   * Returned by getLevel; the default constructor fills it with the base value "Level.Color".
   */
  private String level;

  /**
   * Default constructor.
   */
  public EdgeLabelColorVisualization() {
    super("Property.EdgeLabelColor");
    this.level = super.getLevel();
  }

  /**
   * @param level
   *          the level of this instance.
   */
  public EdgeLabelColorVisualization(String level) {
    // Chaining to the default constructor sets the property name, and the given level then
    // replaces the default level.
    this();
    this.level = level;
  }

  @Override
  public String getLevel() {
    return level;
  }

  @Override
  protected void setColor(Edge i, Color c) {
    // Only the label returned by getLabel is colored; the edge line keeps its color.
    network.getGraph2D().getRealizer(i).getLabel().setTextColor(c);
  }

  @Override
  protected DataMap createMap() {
    return network.getGraph2D().createEdgeMap();
  }

  @Override
  protected void disposeMap(DataMap map) {
    network.getGraph2D().disposeEdgeMap((EdgeMap) map);
  }

  @Override
  public String getName() {
    return "Edge Label Color";
  }
}
