package de.caldenia.visualization.mapping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

/**
 * The implementations shown read both the network and the weight in doLayout, so setNetwork and
 * setWeight must come first.
 */
public interface Visualization<GraphItem> {

  static final double PADDING = 50d;
  /**
   * 50, for integer pixel arithmetic.
   */
  static final int PADDING_INT = Math.round((float) PADDING);

  /**
   * Returns the name of the layout.
   * 
   * @return the name of the layout
   */
  public String getName();

  /**
   * Returns the level of the layout.
   * 
   * @return the level of the layout
   */
  public String getLevel();

  /**
   * Returns the property that this layout visualizes.
   * 
   * @return a property available for this visualization
   */
  public String getProperty();

  /**
   * Lay out the network, i.e. assign node positions, node sizes, etc.. according to the selected
   * weighting attribute
   */
  public void doLayout();

  /**
   * Sets the network on which this layout will be computed
   * 
   * @param network {@link Network} on which this layout is computed
   */
  public void setNetwork(Network network);

  /**
   * Sets the attribute interface (determines the weights) of the layout
   * 
   * @param ai values defining the weight of a interface
   */
  public void setWeight(AttributeInterface<GraphItem> ai);

  /**
   * Orientation of the mapping axis.
   */
  public enum Orientation {
    BOTTOM_TOP, LEFT_RIGHT
  }

}
