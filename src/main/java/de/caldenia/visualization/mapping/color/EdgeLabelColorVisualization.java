package de.caldenia.visualization.mapping.color;

import de.caldenia.visualization.mapping.EdgeVisualization;

import java.awt.Color;

import org.calderio.graphml.h.b;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;

/**
 * Edge label color visualization.
 * 
 */
public class EdgeLabelColorVisualization extends ColorVisualization<d>
    implements
      EdgeVisualization {

  private String level;

  /**
   * Default constructor.
   */
  public EdgeLabelColorVisualization() {
    super("Property.EdgeLabelColor");
    // Starts with the inherited level so that the one-argument constructor can replace it
    // afterwards.
    this.level = super.getLevel();
  }

  /**
   * @param level
   *          the level of this instance.
   */
  public EdgeLabelColorVisualization(String level) {
    // Runs the default constructor first to set the property, then overrides the default level.
    this();
    this.level = level;
  }

  @Override
  public String getLevel() {
    return level;
  }

  @Override
  protected void setColor(d i, Color c) {
    // Colors only the text of the label returned by getLabel(), not the edge line.
    network.getGraph2D().getRealizer(i).getLabel().setTextColor(c);
  }

  @Override
  protected b createMap() {
    return network.getGraph2D().createEdgeMap();
  }

  @Override
  protected void disposeMap(b map) {
    // Releases a map obtained from createMap.
    network.getGraph2D().disposeEdgeMap((g) map);
  }

  @Override
  public String getName() {
    return "Edge Label Color";
  }
}
